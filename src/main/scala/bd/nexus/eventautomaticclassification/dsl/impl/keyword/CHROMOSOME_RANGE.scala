/*
 * Builds chromosome ranges for scripts and tests events against them. A tuple of a chromosome
 * type, start and end (each an Int, Long or LongUnitValue), optionally followed by minimum and
 * maximum overlap % and a label, becomes a ChromosomeRange through CHROMOSOME_RANGE's implicit
 * views. CHROMOSOME_RANGE(range) checks the bounds and returns the range. ChromosomeRangeTest's
 * view then turns it into a condition that computes the event's overlap %, pushes it, and applies
 * the bounds. A trailing (n) instead goes through the Int => Boolean view, which sets the minimum
 * overlap and rechecks the bounds before testing.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.{ChromosomePositionAboveRangeException, ChromosomePositionBelowRangeException, ConditionValuesStack, OverlapValueException}
import bd.nexus.eventautomaticclassification.dsl.impl.{ChromosomePositionAboveRangeExceptionConfig, ChromosomePositionBelowRangeExceptionConfig, OverlapValueExceptionConfig}
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.ChromosomeType
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{ChromosomeRangeConfig, Overlap}
import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValue
import legacy.bd.cgh.{ChromosomeRegion, ValuedRegion}
import legacy.bd.cgh.model.OrganismInfo

import scala.language.implicitConversions

/**
 * The bases [start, end) of a chromosome that the event is tested against, with optional bounds (0..100) of
 * the % of the event's bases in the range. The condition value shows the keyword and the label, else the
 * chromosome, start and end.
 */
case class ChromosomeRange(chromosome: ChromosomeType,
                           start: LongUnitValue,
                           end: LongUnitValue,
                           minimumOverlap: Option[Int] = None,
                           maximumOverlap: Option[Int] = None,
                           label: Option[String] = None,
                           keyword: String = "CHROMOSOME_RANGE") {
  /**
   * Without a label, the text is the chromosome type and the two unit values as their toString
   * renders them, joined by ", ".
   */
  def text: String = label.getOrElse(s"$chromosome, $start, $end")
}

/**
 * Helpers for the tuple views. A plain count becomes a LongUnitValue whose text is the number
 * itself, so 1000000 shows as "1000000".
 */
object ChromosomeRange {
  /** A number of bases written as the number. */
  def bases(value: Long): LongUnitValue = new LongUnitValue(value, value.toString)

  /**
   * This overload passes a LongUnitValue through unchanged, so bases accepts both a plain count
   * (an Int widens to Long) and a value already written in units.
   */
  def bases(value: LongUnitValue): LongUnitValue = value
}

/**
 * Holds the view of a range to its test. The view to a function of the minimum overlap, in the subclass, is then
 * the more specific of the two where both give an `apply`, as in CHROMOSOME_RANGE(chr1, 1 Mbp, 5 Mbp)(50).
 */
abstract class ChromosomeRangeTest(event: ValuedRegion[Integer],
                                   organism: OrganismInfo,
                                   conditionValuesStack: ConditionValuesStack,
                                   config: ChromosomeRangeConfig) {

  /**
   * Whether the event overlaps the range, with the % of its bases in the range within the range's bounds;
   * pushes that %.
   */
  implicit def chromosomeRangeToFunction0Boolean(range: ChromosomeRange): () => Boolean = () => {
    // The range's chromosome number comes from the organism, and the unit values supply start and
    // end as bases.
    val rangeRegion = ChromosomeRegion(range.chromosome.chromosomeNumber(organism), range.start.value, range.end.value)
    // The % is computed and pushed before the test, so the description shows it whether or not the
    // condition then holds.
    val overlap = Overlap.percentOf(event.getRegion, rangeRegion)
    conditionValuesStack.push(config.conditionValue(range.keyword, range.text, Overlap.text(overlap)))
    // An absent bound sets no limit, since forall on None is true. For example, an event 40%
    // inside fails with minimumOverlap 50 and holds with maximumOverlap 50 alone. The overlap test
    // comes first, so a minimum of 0 still requires some overlap.
    Overlap.overlaps(event.getRegion, rangeRegion) && range.minimumOverlap.forall(overlap >= _) && range.maximumOverlap.forall(overlap <= _)
  }
}

/**
 * Brings the bounds check, the Int => Boolean view and the tuple views into a script's scope, on
 * top of the Function0 view it inherits.
 */
class CHROMOSOME_RANGE(event: ValuedRegion[Integer],
                       organism: OrganismInfo,
                       belowRangeConfig: ChromosomePositionBelowRangeExceptionConfig,
                       aboveRangeConfig: ChromosomePositionAboveRangeExceptionConfig,
                       overlapValueConfig: OverlapValueExceptionConfig,
                       conditionValuesStack: ConditionValuesStack,
                       config: ChromosomeRangeConfig) extends ChromosomeRangeTest(event, organism, conditionValuesStack, config) {

  import ChromosomeRange.bases

  /**
   * The range, once its start is checked to be at least 0, its end at most the chromosome's length and its
   * overlap bounds to be within 0..100.
   */
  def CHROMOSOME_RANGE(range: ChromosomeRange): ChromosomeRange = {
    // Checks run in this order: a start below 0, then an end beyond the chromosome length, then
    // the first overlap bound outside 0..100.
    val chromosomeLength = organism.getChromosomeLength(range.chromosome.chromosomeNumber(organism))
    if (range.start.value < 0) {
      throw new ChromosomePositionBelowRangeException(belowRangeConfig, range.chromosome.name, range.start.value)
    }
    // An end equal to the length passes, matching the half-open [start, end). With length 1000, an
    // end of 1000 is accepted and 1001 throws.
    if (range.end.value > chromosomeLength) {
      throw new ChromosomePositionAboveRangeException(aboveRangeConfig, range.chromosome.name, range.end.value, chromosomeLength)
    }
    (range.minimumOverlap ++ range.maximumOverlap).find(overlap => overlap < 0 || overlap > 100).foreach { overlap =>
      throw new OverlapValueException(overlapValueConfig, overlap)
    }
    // The same instance is returned unchanged, so the inherited view can still turn it into a
    // condition.
    range
  }

  /** The same test with the given minimum overlap %, as in CHROMOSOME_RANGE(chr1, 1 Mbp, 5 Mbp)(50). */
  implicit def chromosomeRangeToFunction1Boolean(range: ChromosomeRange): Int => Boolean =
    // The given minimum replaces any minimum from the tuple. The copy is checked again, so a bound
    // outside 0..100 throws only when the condition runs. The test's function is then applied at
    // once.
    minimumOverlap => chromosomeRangeToFunction0Boolean(CHROMOSOME_RANGE(range.copy(minimumOverlap = Some(minimumOverlap))))()

  /**
   * Three-element tuples give chromosome, start and end with no overlap bounds and no label. The
   * suffix letter picks which of Int, Long and LongUnitValue each coordinate is. An Int start with
   * a Long end needs its own view because tuple elements are not widened one by one.
   */
  implicit def implicitConversion3a(r: (ChromosomeType, Int, Int)): ChromosomeRange = ChromosomeRange(r._1, bases(r._2), bases(r._3))

  implicit def implicitConversion3b(r: (ChromosomeType, Int, Long)): ChromosomeRange = ChromosomeRange(r._1, bases(r._2), bases(r._3))

  implicit def implicitConversion3c(r: (ChromosomeType, Int, LongUnitValue)): ChromosomeRange = ChromosomeRange(r._1, bases(r._2), r._3)

  implicit def implicitConversion3g(r: (ChromosomeType, LongUnitValue, Int)): ChromosomeRange = ChromosomeRange(r._1, r._2, bases(r._3))

  implicit def implicitConversion3h(r: (ChromosomeType, LongUnitValue, Long)): ChromosomeRange = ChromosomeRange(r._1, r._2, bases(r._3))

  implicit def implicitConversion3j(r: (ChromosomeType, LongUnitValue, LongUnitValue)): ChromosomeRange = ChromosomeRange(r._1, r._2, r._3)

  /**
   * In the four-element forms, the fourth element is the minimum overlap %, and the maximum stays
   * unset.
   */
  implicit def implicitConversion4a(r: (ChromosomeType, Int, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4))

  implicit def implicitConversion4b(r: (ChromosomeType, Int, Long, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4))

  implicit def implicitConversion4c(r: (ChromosomeType, Int, LongUnitValue, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), r._3, Some(r._4))

  implicit def implicitConversion4g(r: (ChromosomeType, LongUnitValue, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, bases(r._3), Some(r._4))

  implicit def implicitConversion4h(r: (ChromosomeType, LongUnitValue, Long, Int)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, bases(r._3), Some(r._4))

  implicit def implicitConversion4j(r: (ChromosomeType, LongUnitValue, LongUnitValue, Int)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, r._3, Some(r._4))

  /**
   * In the five-element forms, the fourth and fifth elements are the minimum and maximum overlap
   * %.
   */
  implicit def implicitConversion5a(r: (ChromosomeType, Int, Int, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4), Some(r._5))

  implicit def implicitConversion5b(r: (ChromosomeType, Int, Long, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4), Some(r._5))

  implicit def implicitConversion5c(r: (ChromosomeType, Int, LongUnitValue, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), r._3, Some(r._4), Some(r._5))

  /**
   * A Long start, as in (chr1, 3000000000L, 3100000000L, 0, 100), is accepted only by the
   * five-element views 5d to 5f.
   */
  implicit def implicitConversion5d(r: (ChromosomeType, Long, Int, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4), Some(r._5))

  implicit def implicitConversion5e(r: (ChromosomeType, Long, Long, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4), Some(r._5))

  implicit def implicitConversion5f(r: (ChromosomeType, Long, LongUnitValue, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), r._3, Some(r._4), Some(r._5))

  implicit def implicitConversion5g(r: (ChromosomeType, LongUnitValue, Int, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, bases(r._3), Some(r._4), Some(r._5))

  implicit def implicitConversion5h(r: (ChromosomeType, LongUnitValue, Long, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, bases(r._3), Some(r._4), Some(r._5))

  implicit def implicitConversion5j(r: (ChromosomeType, LongUnitValue, LongUnitValue, Int, Int)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, r._3, Some(r._4), Some(r._5))

  /**
   * In the six-element forms, the sixth element is the label, which replaces the coordinates in
   * the pushed condition value.
   */
  implicit def implicitConversion6a(r: (ChromosomeType, Int, Int, Int, Int, String)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4), Some(r._5), Some(r._6))

  implicit def implicitConversion6b(r: (ChromosomeType, Int, Long, Int, Int, String)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), bases(r._3), Some(r._4), Some(r._5), Some(r._6))

  implicit def implicitConversion6c(r: (ChromosomeType, Int, LongUnitValue, Int, Int, String)): ChromosomeRange =
    ChromosomeRange(r._1, bases(r._2), r._3, Some(r._4), Some(r._5), Some(r._6))

  implicit def implicitConversion6g(r: (ChromosomeType, LongUnitValue, Int, Int, Int, String)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, bases(r._3), Some(r._4), Some(r._5), Some(r._6))

  implicit def implicitConversion6h(r: (ChromosomeType, LongUnitValue, Long, Int, Int, String)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, bases(r._3), Some(r._4), Some(r._5), Some(r._6))

  implicit def implicitConversion6j(r: (ChromosomeType, LongUnitValue, LongUnitValue, Int, Int, String)): ChromosomeRange =
    ChromosomeRange(r._1, r._2, r._3, Some(r._4), Some(r._5), Some(r._6))
}
