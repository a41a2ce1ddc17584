/*
 * Counts how many regions of a named list the event overlaps, records the count on the condition
 * values stack and returns it.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.RegionListNameToValuedGenomeConverter
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{OverlapConfig, Overlap, RegionMeasures}
import legacy.bd.cgh.ValuedRegion

class COUNT(event: ValuedRegion[Integer],
            regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
            conditionValuesStack: ConditionValuesStack,
            config: OverlapConfig) {

  /** The number of regions of the list that the event overlaps. */
  def COUNT(regionListName: String): Int = {
    val region = event.getRegion
    // Only the list's regions that regionsOn gives for the event's chromosome are tested; with 3
    // of them and 2 overlapping, COUNT gives 2, and an empty list gives 0.
    val value = RegionMeasures.regionsOn(regionListNameToValuedGenomeConverter.convert(regionListName), region.chromosome)
      .count(Overlap.overlaps(region, _))
    conditionValuesStack.push(config.conditionValue("COUNT", regionListName, value))
    value
  }
}
