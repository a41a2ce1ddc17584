/*
 * CHROMOSOMES_RANGE(first, last) only builds the pair. The test runs when the pair is used where a
 * Boolean or an AND/OR operand is expected, through the class's implicit views, which read the
 * current event's chromosome number.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.ChromosomeType
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.ChrConfig
import legacy.bd.cgh.ValuedRegion
import legacy.bd.cgh.model.OrganismInfo

import scala.language.implicitConversions

/** The chromosomes from first to last, by their numbers in the organism. */
class ChromosomeTypesRange(val first: ChromosomeType, val last: ChromosomeType)

class CHROMOSOMES_RANGE(event: ValuedRegion[Integer], organism: OrganismInfo, conditionValuesStack: ConditionValuesStack, config: ChrConfig) {

  def CHROMOSOMES_RANGE(first: ChromosomeType, last: ChromosomeType): ChromosomeTypesRange = new ChromosomeTypesRange(first, last)

  /**
   * Whether the event's chromosome is within the range; pushes the event's chromosome name.
   */
  implicit def isCurrentEventChromosomeTypeInChromosomeTypesRange(range: ChromosomeTypesRange): Boolean = {
    val chromosome = event.getRegion.chromosome
    conditionValuesStack.push(config.conditionValue("CHROMOSOMES_RANGE", organism.getChromosomeName(chromosome)))
    // Both ends are inclusive and compared by number. If first resolves to 3 and last to 5, an
    // event on 4 holds and one on 6 fails; a first above last holds for no chromosome.
    range.first.chromosomeNumber(organism) <= chromosome && chromosome <= range.last.chromosomeNumber(organism)
  }

  /**
   * Wrapping the test in a closure keeps AND and OR short-circuiting: the range is tested, and its
   * value pushed, only when its side is evaluated.
   */
  implicit def toFunctionThatExposesANDMethod(range: ChromosomeTypesRange): AND.ObjectThatExposesANDMethod =
    new AND.ObjectThatExposesANDMethod(() => isCurrentEventChromosomeTypeInChromosomeTypesRange(range))

  implicit def toFunctionThatExposesORMethod(range: ChromosomeTypesRange): OR.ObjectThatExposesORMethod =
    new OR.ObjectThatExposesORMethod(() => isCurrentEventChromosomeTypeInChromosomeTypesRange(range))
}
