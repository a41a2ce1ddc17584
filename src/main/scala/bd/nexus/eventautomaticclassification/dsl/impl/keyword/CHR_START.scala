/*
 * Builds the range made of the first bases of a chromosome and passes it to a CHROMOSOME_RANGE
 * built from the same constructor arguments; the Long overload wraps its length with bases first.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.{ChromosomePositionAboveRangeExceptionConfig, ChromosomePositionBelowRangeExceptionConfig, OverlapValueExceptionConfig}
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.ChromosomeType
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.ChromosomeRangeConfig
import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValue
import legacy.bd.cgh.ValuedRegion
import legacy.bd.cgh.model.OrganismInfo

class CHR_START(event: ValuedRegion[Integer],
                organism: OrganismInfo,
                belowRangeConfig: ChromosomePositionBelowRangeExceptionConfig,
                aboveRangeConfig: ChromosomePositionAboveRangeExceptionConfig,
                overlapValueConfig: OverlapValueExceptionConfig,
                conditionValuesStack: ConditionValuesStack,
                config: ChromosomeRangeConfig) {

  import ChromosomeRange.bases

  /**
   * Shares this instance's event, organism, configs and condition values stack with every range it
   * checks.
   */
  private val chromosomeRange = new CHROMOSOME_RANGE(event, organism, belowRangeConfig, aboveRangeConfig, overlapValueConfig, conditionValuesStack, config)

  /** The first length bases of the chromosome, checked and tested as a CHROMOSOME_RANGE. */
  def CHR_START(chromosome: ChromosomeType, length: LongUnitValue): ChromosomeRange =
    // The range starts at bases(0) and ends at the given length as it stands, with no chromosome
    // length looked up: CHR_START(chr, 5000) runs from bases(0) to bases(5000).
    chromosomeRange.CHROMOSOME_RANGE(ChromosomeRange(chromosome, bases(0), length, label = Some(s"$chromosome, $length"), keyword = "CHR_START"))

  def CHR_START(chromosome: ChromosomeType, length: Long): ChromosomeRange = CHR_START(chromosome, bases(length))
}
