/*
 * Tests whether a structural variant joins two regions of a named list that carry the same value,
 * and records the result on the condition values stack.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.{DtEvent, RegionListNameToValuedGenomeConverter, SvDtEvent}
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{FusionConfig, Overlap}
import legacy.bd.cgh.ChromosomeRegion

class FUSION_MATCH(eventDetails: DtEvent,
                   regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                   conditionValuesStack: ConditionValuesStack,
                   config: FusionConfig) {

  /** An SV whose two breakpoints fall in regions of the list carrying the same value (e.g. a gene pair); false for other events. */
  def FUSION_MATCH(regionListName: String): Boolean = {
    val value = eventDetails match {
      case sv: SvDtEvent =>
        val regionList = regionListNameToValuedGenomeConverter.convert(regionListName)
        def valuesAt(breakpoint: ChromosomeRegion) =
          // Values of the list regions on the breakpoint's chromosome that overlap it, as a Set so
          // it can serve as the predicate of exists below.
          regionList.get(breakpoint.chromosome).filter(r => Overlap.overlaps(breakpoint, r.getRegion)).map(_.getValue).toSet
        // Breakpoints in regions valued {A, B} and {B} share B and give true; a breakpoint in no
        // region gives an empty set and false.
        valuesAt(sv.breakpoint1).exists(valuesAt(sv.breakpoint2))
      case _ => false
    }
    conditionValuesStack.push(config.conditionValue(regionListName, value))
    value
  }
}
