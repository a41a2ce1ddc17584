/*
 * Tells whether any region of the event overlaps any region of a named list, pushing the answer on
 * the condition values stack.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.{DtEvent, RegionListNameToValuedGenomeConverter}
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{OverlapConfig, Overlap, RegionMeasures}

class OVERLAP(eventDetails: DtEvent,
              regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
              conditionValuesStack: ConditionValuesStack,
              config: OverlapConfig) {

  /** The event (an SV: either breakpoint) overlaps a region of the list. */
  def OVERLAP(regionListName: String): Boolean = {
    val regionList = regionListNameToValuedGenomeConverter.convert(regionListName)
    // exists stops at the first overlap found; for an SV either breakpoint alone makes it true,
    // and each is tested only against the list's regions on its own chromosome.
    val value = RegionMeasures.eventRegions(eventDetails).exists(region =>
      RegionMeasures.regionsOn(regionList, region.chromosome).exists(Overlap.overlaps(region, _)))
    conditionValuesStack.push(config.conditionValue("OVERLAP", regionListName, value))
    value
  }
}
