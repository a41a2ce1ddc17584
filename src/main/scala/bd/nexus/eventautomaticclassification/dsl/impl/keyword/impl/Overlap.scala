package bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl

import legacy.bd.cgh.ChromosomeRegion

/** The one overlap computation that every keyword measuring overlap uses; percentages are 0..100. */
object Overlap {
  /** The bases two regions share: 0 when they are on different chromosomes or apart. */
  def sharedBases(a: ChromosomeRegion, b: ChromosomeRegion): Long =
    if (a.chromosome != b.chromosome) 0L else math.max(0L, math.min(a.end, b.end) - math.max(a.start, b.start))

  def overlaps(a: ChromosomeRegion, b: ChromosomeRegion): Boolean = sharedBases(a, b) > 0

  /** The % of the region's bases that the other region covers. */
  def percentOf(region: ChromosomeRegion, other: ChromosomeRegion): Double = percent(sharedBases(region, other), region.length)

  /** The % of the region's bases covered by any of the others (bases covered twice count once). */
  def percentCovered(region: ChromosomeRegion, others: Iterable[ChromosomeRegion]): Double = {
    val clipped = others.filter(overlaps(region, _)).map(o => (math.max(o.start, region.start), math.min(o.end, region.end))).toSeq.sorted
    val (covered, _) = clipped.foldLeft((0L, region.start)) { case ((sum, coveredUpTo), (start, end)) =>
      (sum + math.max(0L, end - math.max(start, coveredUpTo)), math.max(coveredUpTo, end))
    }
    percent(covered, region.length)
  }

  /** Reciprocal overlap: the bases shared as a % of the longer of the two regions. */
  def similarity(a: ChromosomeRegion, b: ChromosomeRegion): Double = percent(sharedBases(a, b), math.max(a.length, b.length))

  /** Rounds a percentage to two decimals for condition values and descriptions. */
  def text(percentage: Double): String = BigDecimal(percentage).setScale(2, BigDecimal.RoundingMode.HALF_UP).bigDecimal.stripTrailingZeros.toPlainString

  private def percent(part: Long, whole: Long): Double = if (whole <= 0) 0.0 else 100.0 * part / whole
}
