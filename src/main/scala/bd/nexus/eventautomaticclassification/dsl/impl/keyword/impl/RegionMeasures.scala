package bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl

import bd.nexus.eventautomaticclassification.api.{BasicDtEvent, DtEvent, SvDtEvent}
import legacy.bd.cgh.{ChromosomeRegion, ValuedGenome}

/** What the region-list and knowledge-base keywords share, on top of Overlap; percentages are 0..100. */
object RegionMeasures {
  /** The regions an event stands on: a basic event's region, or an SV's two breakpoints. */
  def eventRegions(eventDetails: DtEvent): Seq[ChromosomeRegion] = eventDetails match {
    case basic: BasicDtEvent => Seq(basic.event.getRegion)
    case sv: SvDtEvent => Seq(sv.breakpoint1, sv.breakpoint2)
  }

  /** The regions of a list on the chromosome. */
  def regionsOn(regionList: ValuedGenome[Any], chromosome: Int): Iterable[ChromosomeRegion] = regionList.get(chromosome).map(_.getRegion)

  /** The largest % of one region covered by the event; 0 when there is none. */
  def regionOverlap(event: ChromosomeRegion, regions: Iterable[ChromosomeRegion]): Double =
    regions.foldLeft(0.0)((largest, region) => math.max(largest, Overlap.percentOf(region, event)))

  /** The largest reciprocal overlap of the event with one region; 0 when there is none. */
  def similarity(event: ChromosomeRegion, regions: Iterable[ChromosomeRegion]): Double =
    regions.foldLeft(0.0)((largest, region) => math.max(largest, Overlap.similarity(event, region)))
}
