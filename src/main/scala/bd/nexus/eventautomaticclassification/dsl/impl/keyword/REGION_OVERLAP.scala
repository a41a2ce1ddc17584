/*
 * Finds how much of the single best-covered region of a named list the event covers and records
 * that percentage as text on the condition values stack.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.RegionListNameToValuedGenomeConverter
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{OverlapConfig, Overlap, RegionMeasures}
import legacy.bd.cgh.ValuedRegion

class REGION_OVERLAP(event: ValuedRegion[Integer],
                     regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                     conditionValuesStack: ConditionValuesStack,
                     config: OverlapConfig) {

  /** The largest % of one region of the list covered by the event. */
  def REGION_OVERLAP(regionListName: String): Double = {
    val region = event.getRegion
    // Only the regions regionsOn gives for the event's chromosome are measured; an event covering
    // 30% of one region and 80% of another gives 80.
    val value = RegionMeasures.regionOverlap(region,
      RegionMeasures.regionsOn(regionListNameToValuedGenomeConverter.convert(regionListName), region.chromosome))
    conditionValuesStack.push(config.conditionValue("REGION_OVERLAP", regionListName, Overlap.text(value)))
    value
  }
}
