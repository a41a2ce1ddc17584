/*
 * Gives the SIMILAR_CASES keyword for one event. It counts the regions of the named list, on the
 * event's chromosome, whose reciprocal overlap with the event reaches config.minimumSimilarity. It
 * records that count on the condition values stack and returns it.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.RegionListNameToValuedGenomeConverter
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{Overlap, RegionMeasures, SimilarCasesConfig}
import legacy.bd.cgh.ValuedRegion

class SIMILAR_CASES(event: ValuedRegion[Integer],
                    regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                    conditionValuesStack: ConditionValuesStack,
                    config: SimilarCasesConfig) {

  /** The number of regions of the list whose reciprocal overlap with the event is at least the config's minimum. */
  def SIMILAR_CASES(regionListName: String): Int = {
    val region = event.getRegion
    // A region exactly at the minimum counts, e.g. 50 against a minimum of 50.
    val value = RegionMeasures.regionsOn(regionListNameToValuedGenomeConverter.convert(regionListName), region.chromosome)
      .count(Overlap.similarity(region, _) >= config.minimumSimilarity)
    conditionValuesStack.push(config.conditionValue(regionListName, value))
    value
  }
}
