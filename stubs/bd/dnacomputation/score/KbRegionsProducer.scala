// Small working replacement of outside code (the score producers): an interface the caller implements.
package bd.dnacomputation.score

import legacy.bd.cgh.ValuedRegion

trait KbRegionsProducer {
  /** The knowledge-base regions of an event type (such as "CnEventType"), each valued with its classification. */
  def getKbRegions(eventTypeName: String): Seq[ValuedRegion[String]]
}
