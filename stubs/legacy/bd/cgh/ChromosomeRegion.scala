// Small working replacement of outside code (the legacy region model): only the members this project calls.
package legacy.bd.cgh

/** A region of one chromosome (1-based chromosome number) covering the bases [start, end). */
case class ChromosomeRegion(chromosome: Int, start: Long, end: Long) {
  def length: Long = end - start
}
