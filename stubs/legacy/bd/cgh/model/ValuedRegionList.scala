// Small working replacement of outside code (the legacy region list model): only the members this project calls.
package legacy.bd.cgh.model

import legacy.bd.cgh.ValuedRegion

/** An ordered, immutable list of valued regions. */
class ValuedRegionList[+T](regions: Vector[ValuedRegion[T]]) extends Iterable[ValuedRegion[T]] {
  override def iterator: Iterator[ValuedRegion[T]] = regions.iterator
}

trait ValuedRegionListBuilder[T] {
  def add(region: ValuedRegion[T]): ValuedRegionListBuilder[T]

  def addAll(regions: Iterable[ValuedRegion[T]]): ValuedRegionListBuilder[T]

  def extract: ValuedRegionList[T]
}

/** Keeps the regions in the order they are added. */
class DefaultValuedRegionListBuilder[T](organism: OrganismInfo) extends ValuedRegionListBuilder[T] {
  private val regions = Vector.newBuilder[ValuedRegion[T]]

  override def add(region: ValuedRegion[T]): ValuedRegionListBuilder[T] = { regions += region; this }

  override def addAll(regions: Iterable[ValuedRegion[T]]): ValuedRegionListBuilder[T] = { this.regions ++= regions; this }

  override def extract: ValuedRegionList[T] = new ValuedRegionList[T](regions.result())
}

object ValuedRegionLists {
  def create[T](organism: OrganismInfo): ValuedRegionListBuilder[T] = new DefaultValuedRegionListBuilder[T](organism)
}
