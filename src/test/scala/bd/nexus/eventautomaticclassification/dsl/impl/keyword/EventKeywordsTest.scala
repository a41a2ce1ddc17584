/*
 * Tests the event keywords of the classification language by compiling two rule scripts and
 * running events through them. The kinds script checks the kind keywords of each event type. The
 * positions script checks chromosome ranges and overlaps, chromosome names, event size and sample
 * attributes. On chromosomes 11 to 16 it enters nested rules whose conditions throw. Each test
 * checks the classification chosen for each event and the description, which records the condition
 * text and the values the condition saw.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.{Inputs, TestSupport}
import bd.nexus.eventautomaticclassification.TestSupport._
import bd.nexus.eventautomaticclassification.dsl._
import legacy.bd.cgh.ChromosomeRegion
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

/**
 * The compiled scripts are lazy vals of the companion object, so each script is compiled once, on
 * first use, and shared by every test instance JUnit creates.
 */
object EventKeywordsTest {
  /** The kind rules come before the type rules, so that a rule testing the kind only would take events of other types. */
  lazy val kinds = TestSupport.compile(
    """CASE { CN_EVENT_KIND(CN_GAIN, HIGH_COPY_GAIN) } { CLASSIFY("gain") }
      |CASE { SEQVAR_EVENT_KIND(Insertion, Deletion) } { CLASSIFY("indel") }
      |CASE { SNP_EVENT_KIND(AOH) } { CLASSIFY("AOH") }
      |CASE { SV_EVENT_KIND(Deletion, Inversion) } { CLASSIFY("SV deletion or inversion") }
      |CASE { ANY_CN_EVENT_KIND } { CLASSIFY("CN") }
      |CASE { ANY_SNP_EVENT_KIND } { CLASSIFY("SNP") }
      |CASE { ANY_SEQVAR_EVENT_KIND } { CLASSIFY("seqvar") }
      |CASE { ANY_SV_EVENT_KIND } { CLASSIFY("SV") }
      |""".stripMargin)

  /** Chromosomes 11 to 16 select the error paths. */
  lazy val positions = TestSupport.compile(
    """CASE { CHR(chrX, chrY) } { CLASSIFY("sex chromosome") }
      |CASE { CHROMOSOME_RANGE(chr1, 1 Mbp, 5 Mbp, 50) } { CLASSIFY("mostly in range") }
      |CASE { CHROMOSOME_RANGE(chr1, 1000000, 5000000L) } { CLASSIFY("in range") }
      |CASE { CHROMOSOME_RANGE(chr2, 0, 1000000, 0, 10, "chr2 p-ter") } { CLASSIFY("near p-ter") }
      |CASE { CHROMOSOME_RANGE(POSITION(chr7, 55000000)) } { CLASSIFY("at position") }
      |CASE { CHR_START(chr3, 1 Mbp)(50) } { CLASSIFY("chr3 start") }
      |CASE { CHR_END(chr3, 1000000) } { CLASSIFY("chr3 end") }
      |CASE { CHROMOSOMES_RANGE(chr4, chr6) AND EVENT_SIZE > (1 Mbp) } { CLASSIFY("large on chr4-6") }
      |CASE { CHR(chr10) AND ATTRIBUTE("sex") != "male" AND ATTRIBUTE("age") >= 18 } { CLASSIFY("adult not male") }
      |CASE { CHR(chr11) } { CASE { CHROMOSOME_RANGE(chr1, -1, 5) } { CLASSIFY("x") } }
      |CASE { CHR(chr12) } { CASE { CHR_START(chr21, 50 Mbp) } { CLASSIFY("x") } }
      |CASE { CHR(chr13) } { CASE { CHROMOSOME_RANGE(chr1, 1 Mbp, 5 Mbp)(101) } { CLASSIFY("x") } }
      |CASE { CHR(chr14) } { CASE { ATTRIBUTE("missing") == "x" } { CLASSIFY("x") } }
      |CASE { CHR(chr15) } { CASE { ATTRIBUTE("sex") > 18 } { CLASSIFY("x") } }
      |CASE { CHR(chr16) } { CASE { ATTRIBUTE("age") == "old" } { CLASSIFY("x") } }
      |""".stripMargin)

  /**
   * Sex female and age 34 satisfy the chr10 rule (sex != "male", age >= 18); the attribute test
   * derives its failing cases from this value with copy.
   */
  val female34 = Inputs(isPreClassification = true, attributes = Map("sex" -> "female", "age" -> 34))

  def r(chromosome: Int, start: Long, end: Long) = ChromosomeRegion(chromosome, start, end)

  /**
   * Pairs every region with the value -1 and returns one classification per region, in the order
   * given; a region that no rule takes gives "".
   */
  def classifications(inputs: Inputs, regions: ChromosomeRegion*): Seq[String] =
    cnResults(positions, inputs, regions.map((_, -1)): _*).map(_.classification)
}

class EventKeywordsTest {
  import EventKeywordsTest._

  /**
   * Only the event value differs between the two CN events, and between the two SNP events, so the
   * value alone picks the kind.
   */
  @Test def eventKindsClassifyEventsOfTheirTypeOnly(): Unit = {
    // CN gain = 1 = TOTAL_ALLELIC_LOSS and AOH = 2 = Deletion: each kind keyword takes its own event type only.
    val results = run(kinds, Inputs(isPreClassification = true), cn = events((r(1, 0, 10), 1), (r(1, 0, 10), -1)),
      snp = events((r(1, 0, 10), 1), (r(1, 0, 10), 2)), seqvar = events((r(1, 0, 10), 2), (r(1, 20, 30), 0)),
      sv = List(sv("Deletion", r(1, 0, 10), r(2, 0, 10)), sv("Inverted_duplication", r(1, 0, 10), r(1, 50, 60))))
    // Value 1 is CN_GAIN and matches the first rule; -1 is CN_LOSS, which only ANY_CN_EVENT_KIND
    // takes.
    assertEquals(Seq("gain", "CN"), results.cn.map(_.getValue.classification).toSeq)
    // Value 1 is not AOH and falls to ANY_SNP_EVENT_KIND, while 2 is AOH.
    assertEquals(Seq("SNP", "AOH"), results.snp.map(_.getValue.classification).toSeq)
    assertEquals(Seq("indel", "seqvar"), results.seqvar.map(_.getValue.classification).toSeq)
    // SV results are keyed by event uuid, so they are compared as a set; Inverted_duplication is
    // neither Deletion nor Inversion and falls to "SV".
    assertEquals(Set("SV deletion or inversion", "SV"), results.sv.values.map(_.classification).toSet)
    // "ANY_CN_EVENT_KINDImpl." is removed before "CN_EVENT_KINDImpl.", which it holds.
    assertEquals("(ANY_CN_EVENT_KIND) [ANY_CN_EVENT_KIND = CN_LOSS]", results.cn.toSeq(1).getValue.description)
  }

  @Test def chromosomeRangesClassifyByTheOverlapWithinTheirBounds(): Unit = {
    // Traces: chr1 [2000000, 4000000) lies fully in [1 Mbp, 5 Mbp), so 100% >= 50. chr1 [0,
    // 1500000) has 500000 of 1500000 = 33.33% inside, which is below 50, so it falls to the rule
    // with no bound. chr2 has 100000 of 10000000 = 1% in [0, 1000000), within 0..10. chr7 holds
    // position 55000000. chr3 [0, 1500000) has 1000000 / 1500000 = 66.67% in its first Mbp.
    val results = cnResults(positions, female34, Seq(r(1, 2000000, 4000000), r(1, 0, 1500000), r(2, 900000, 10900000),
      r(7, 54000000, 56000000), r(3, 0, 1500000), r(3, 198000000, 198295559)).map((_, -1)): _*)
    assertEquals(Seq("mostly in range", "in range", "near p-ter", "at position", "chr3 start", "chr3 end"), results.map(_.classification))
    // The value shows the range as written, or its label.
    // The condition text keeps no tuple nor the type arguments the compiler inferred.
    assertEquals("(CHROMOSOME_RANGE(((chr1, (1).Mbp, (5).Mbp, 50)))) [CHROMOSOME_RANGE(chr1, 1 Mbp, 5 Mbp) overlap = 100%]", results(0).description)
    assertTrue(results(1).description, results(1).description.endsWith("[CHROMOSOME_RANGE(chr1, 1000000, 5000000) overlap = 33.33%]"))
    // With a label, the value shows the label in place of the chromosome and bounds.
    assertTrue(results(2).description, results(2).description.endsWith("[CHROMOSOME_RANGE(chr2 p-ter) overlap = 1%]"))
    assertTrue(results(4).description, results(4).description.endsWith("[CHR_START(chr3, 1 Mbp) overlap = 66.67%]"))
  }

  /**
   * Numbers: chr1 [0, 2000000) has 1000000 of 2000000 = 50% inside. chr2 [500000, 1500000) has
   * 500000 of 1000000 = 50% in the p-ter range. chr3 [500000, 2500000) has 500000 of 2000000 = 25%
   * in its first Mbp.
   */
  @Test def overlapBoundsAndRangeEdges(): Unit = {
    // Exactly 50% meets the minimum; a range ending where the event starts, a position on the base before the
    // event, 50% over a 10% maximum and 25% under a 50% minimum do not match.
    assertEquals(Seq("mostly in range", "", "", "", ""), classifications(female34, r(1, 0, 2000000), r(1, 0, 1000000),
      r(7, 55000001, 56000000), r(2, 500000, 1500000), r(3, 500000, 2500000)))
  }

  @Test def chromosomeNamesResolveThroughTheOrganism(): Unit = {
    // Chromosome 23 is written chrX and 24 chrY in the script; 22 meets no rule.
    val results = cnResults(positions, female34, (r(23, 0, 10), -1), (r(24, 0, 10), -1), (r(22, 0, 10), -1))
    assertEquals(Seq("sex chromosome", "sex chromosome", ""), results.map(_.classification))
    // The value names the chromosome as X, not 23.
    assertTrue(results(0).description, results(0).description.endsWith("[CHR = X]"))
  }

  @Test def eventSizeAndChromosomesRangeClassify(): Unit = {
    // chr5 of 2000000 is larger than 1 Mbp; chr5 of exactly 1000000 fails the strict >, and chr7
    // lies outside chr4 to chr6.
    val results = cnResults(positions, female34, (r(5, 0, 2000000), -1), (r(5, 0, 1000000), -1), (r(7, 0, 2000000), -1))
    assertEquals(Seq("large on chr4-6", "", ""), results.map(_.classification))
    assertTrue(results(0).description, results(0).description.endsWith("[CHROMOSOMES_RANGE = 5, EVENT_SIZE = 2000000]"))
  }

  @Test def attributesCompareTextsAndNumbers(): Unit = {
    val event = r(10, 0, 10)
    val adult = cnResults(positions, female34, (event, -1)).head
    assertEquals("adult not male", adult.classification)
    assertTrue(adult.description, adult.description.endsWith("[CHR = 10, ATTRIBUTE(sex) = female, ATTRIBUTE(age) = 34]"))
    // A male sample fails != "male" even though the age rule holds.
    assertEquals(Seq(""), classifications(female34.copy(attributes = Map("sex" -> "male", "age" -> 34)), event))
    // 17.5 < 18 fails >=, so attributes may also be fractional numbers.
    assertEquals(Seq(""), classifications(female34.copy(attributes = Map("sex" -> "female", "age" -> 17.5)), event))
  }

  @Test def badPositionsOverlapsAndAttributesThrowOutOfProcessEvents(): Unit = {
    // If classification succeeds, failed.get throws UnsupportedOperationException, so the test
    // errors rather than passing.
    def failure(chromosome: Int) = Try(classifications(female34, r(chromosome, 0, 10))).failed.get
    // chr21 is bounded at 46709983 here. A text attribute compared with a number fails, and so
    // does a number compared with a text.
    val expected = Seq(
      11 -> (classOf[ChromosomePositionBelowRangeException], "Position on chromosome chr1 is below its range: -1 < 0"),
      12 -> (classOf[ChromosomePositionAboveRangeException], "Position on chromosome chr21 is above its range: 50000000 > 46709983"),
      13 -> (classOf[OverlapValueException], "Overlap value 101.0 is outside 0..100"),
      14 -> (classOf[AttributeNotFoundException], "Sample attribute 'missing' not found"),
      15 -> (classOf[BadAttributeTypeException], "Sample attribute 'sex' = female can not be compared with 18.0"),
      16 -> (classOf[BadAttributeTypeException], "Sample attribute 'age' = 34 can not be compared with old"))
    for ((chromosome, (exceptionClass, message)) <- expected) {
      val exception = failure(chromosome)
      // The expected message labels the assertion, so a failing case shows which chromosome it
      // came from.
      assertEquals(message, exceptionClass, exception.getClass)
      assertEquals(message, exception.getMessage)
    }
  }
}
