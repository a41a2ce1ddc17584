package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.ChromosomeType

class POSITION() {

  import ChromosomeRange.bases

  /** The one base at the position, as a range to give CHROMOSOME_RANGE: IF(CHROMOSOME_RANGE(POSITION(chr7, 55000000))). */
  def POSITION(chromosome: ChromosomeType, position: Long): ChromosomeRange =
    ChromosomeRange(chromosome, bases(position), bases(position + 1), label = Some(s"POSITION($chromosome, $position)"))
}
