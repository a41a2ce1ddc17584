/*
 * Measures the percentage of the event covered by a named region list, keeping the best result
 * over the event's regions, and records it as text on the condition values stack.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.{DtEvent, RegionListNameToValuedGenomeConverter}
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{OverlapConfig, Overlap, RegionMeasures}

class EVENT_OVERLAP(eventDetails: DtEvent,
                    regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                    conditionValuesStack: ConditionValuesStack,
                    config: OverlapConfig) {

  /** The % of the event covered by the list's regions; for an SV, the larger of its two breakpoints' %. */
  def EVENT_OVERLAP(regionListName: String): Double = {
    val regionList = regionListNameToValuedGenomeConverter.convert(regionListName)
    // Each event region is measured against the list's regions on its own chromosome; breakpoints
    // covered 40% and 75% give 75.
    val value = RegionMeasures.eventRegions(eventDetails).map(region =>
      Overlap.percentCovered(region, RegionMeasures.regionsOn(regionList, region.chromosome))).max
    conditionValuesStack.push(config.conditionValue("EVENT_OVERLAP", regionListName, Overlap.text(value)))
    value
  }
}
