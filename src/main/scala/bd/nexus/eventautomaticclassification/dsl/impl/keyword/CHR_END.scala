/*
 * Builds the range made of the last bases of a chromosome and hands it to a CHROMOSOME_RANGE built
 * from the same constructor arguments, which returns the ChromosomeRange the script tests. The
 * Long overload wraps its length with bases and calls the unit-value overload.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.{ChromosomePositionAboveRangeExceptionConfig, ChromosomePositionBelowRangeExceptionConfig, OverlapValueExceptionConfig}
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.ChromosomeType
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.ChromosomeRangeConfig
import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValue
import legacy.bd.cgh.ValuedRegion
import legacy.bd.cgh.model.OrganismInfo

class CHR_END(event: ValuedRegion[Integer],
              organism: OrganismInfo,
              belowRangeConfig: ChromosomePositionBelowRangeExceptionConfig,
              aboveRangeConfig: ChromosomePositionAboveRangeExceptionConfig,
              overlapValueConfig: OverlapValueExceptionConfig,
              conditionValuesStack: ConditionValuesStack,
              config: ChromosomeRangeConfig) {

  import ChromosomeRange.bases

  /**
   * One CHROMOSOME_RANGE per instance, sharing the event, organism, range and overlap configs,
   * condition values stack and range config given to this class.
   */
  private val chromosomeRange = new CHROMOSOME_RANGE(event, organism, belowRangeConfig, aboveRangeConfig, overlapValueConfig, conditionValuesStack, config)

  /** The last length bases of the chromosome, checked and tested as a CHROMOSOME_RANGE. */
  def CHR_END(chromosome: ChromosomeType, length: LongUnitValue): ChromosomeRange = {
    val chromosomeLength = organism.getChromosomeLength(chromosome.chromosomeNumber(organism))
    // The range ends at the chromosome's length and starts length.value before it: a chromosome of
    // length 1000 and a length of 100 give bases(900) to bases(1000).
    chromosomeRange.CHROMOSOME_RANGE(ChromosomeRange(chromosome, bases(chromosomeLength - length.value), bases(chromosomeLength),
      label = Some(s"$chromosome, $length"), keyword = "CHR_END"))
  }

  def CHR_END(chromosome: ChromosomeType, length: Long): ChromosomeRange = CHR_END(chromosome, bases(length))
}
