// Small working replacement of outside code (the score producers): an interface the caller implements.
package bd.dnacomputation.score

import legacy.bd.cgh.ValuedRegion

trait AcmgScoreProducer {
  /** The ACMG score of a copy-number event (its region valued with its copy-number kind value). */
  def getAcmgScore(event: ValuedRegion[Integer]): Double
}
