// Small working replacement of outside code (the score producers): an interface the caller implements.
package bd.dnacomputation.score

import legacy.bd.cgh.ChromosomeRegion

trait OverlappingClassificationProducer {
  /** The classifications given before to events of other cases that overlap the region. */
  def getOverlappingClassifications(region: ChromosomeRegion): Seq[String]
}
