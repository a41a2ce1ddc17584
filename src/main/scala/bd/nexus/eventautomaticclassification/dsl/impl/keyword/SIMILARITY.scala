/*
 * Gives the SIMILARITY keyword for one event. It converts the named region list and keeps the
 * regions on the event's chromosome. It then takes the largest reciprocal overlap (0..100) and
 * records it on the condition values stack before returning it.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.RegionListNameToValuedGenomeConverter
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{Overlap, RegionMeasures, SimilarityConfig}
import legacy.bd.cgh.ValuedRegion

class SIMILARITY(event: ValuedRegion[Integer],
                 regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                 conditionValuesStack: ConditionValuesStack,
                 config: SimilarityConfig) {

  /** The largest reciprocal overlap % of the event with one region of the list. */
  def SIMILARITY(regionListName: String): Double = {
    val region = event.getRegion
    // When the list has no region on that chromosome, the fold in RegionMeasures starts and ends
    // at 0.
    val value = RegionMeasures.similarity(region,
      RegionMeasures.regionsOn(regionListNameToValuedGenomeConverter.convert(regionListName), region.chromosome))
    conditionValuesStack.push(config.conditionValue("SIMILARITY", regionListName, Overlap.text(value)))
    value
  }
}
