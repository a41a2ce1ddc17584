/*
 * CHR tests whether the current event's chromosome is one of the listed types, comparing
 * chromosome numbers resolved through the organism. It records the event's chromosome name as a
 * condition value whatever the answer.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.ChromosomeType
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.ChrConfig
import legacy.bd.cgh.ValuedRegion
import legacy.bd.cgh.model.OrganismInfo

class CHR(event: ValuedRegion[Integer], organism: OrganismInfo, conditionValuesStack: ConditionValuesStack, config: ChrConfig) {

  /**
   * Whether the event is on one of the chromosomes; pushes the event's chromosome name.
   */
  def CHR(types: ChromosomeType*): Boolean = {
    val chromosome = event.getRegion.chromosome
    conditionValuesStack.push(config.conditionValue("CHR", organism.getChromosomeName(chromosome)))
    // Called with no types, exists yields false.
    types.exists(_.chromosomeNumber(organism) == chromosome)
  }
}
