// Small working replacement of outside code (the legacy region model): only the members this project calls.
package legacy.bd.cgh

import legacy.bd.cgh.model.{OrganismInfo, ValuedRegionList, ValuedRegionLists}

/** Valued regions grouped by chromosome. */
class ValuedGenome[+T](regionsByChromosome: Map[Int, ValuedRegionList[T]]) {
  def orderedChromosomes(): Seq[Int] = regionsByChromosome.keys.toSeq.sorted

  /** The regions of a chromosome; an empty list when it has none. */
  def get(chromosome: Int): ValuedRegionList[T] = regionsByChromosome.getOrElse(chromosome, new ValuedRegionList[T](Vector.empty))
}

object ValuedGenome {
  def apply[T](organism: OrganismInfo, regions: Iterable[ValuedRegion[T]]): ValuedGenome[T] =
    new ValuedGenome[T](regions.groupBy(_.getRegion.chromosome).map { case (chromosome, list) =>
      chromosome -> ValuedRegionLists.create[T](organism).addAll(list).extract
    })
}
