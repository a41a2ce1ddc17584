/*
 * Tests the score, region-list, knowledge-base and fusion keywords. It compiles one script and
 * runs CN, SNP, seqvar and SV events through it. The Inputs supply score functions, repeatable
 * CNVs, earlier classifications, named region lists and knowledge-base regions. Each expected
 * classification comes from the first rule that holds for the event. The tests check it along with
 * the values recorded in the description. Scores that refuse an event type must make the run fail
 * with a typed exception.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.{Inputs, TestSupport}
import bd.nexus.eventautomaticclassification.TestSupport._
import bd.nexus.eventautomaticclassification.dsl.{AcmgScoreEventTypeException, CanNotCalculateDGVScoreForSNPEventException, CanOnlyCalculateSimilarCasesForCNEventException}
import legacy.bd.cgh.ChromosomeRegion
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

object ScoreAndOverlapKeywordsTest {
  /** SV events meet only the first two rules; the score rules come before the list rules, which see no list in the score runs. */
  lazy val processor = TestSupport.compile(
    """CASE { FUSION_MATCH("fusions") } { CLASSIFY("fusion") }
      |CASE { OVERLAP("fusions") } { CLASSIFY("overlap") }
      |CASE { SCORE(EVIDENCE) > 100 } { CLASSIFY("evidence") }
      |CASE { SCORE(DGV) >= 60 } { CLASSIFY("dgv") }
      |CASE { SCORE(EVIDENCE) == 1 AND SCORE(ACMG_CNV) > 1.5 } { CLASSIFY("acmg") }
      |CASE { SCORE(PREVIOUS_SIMILAR_CASES) >= 2 } { CLASSIFY("previous") }
      |CASE { SIMILARITY("genes") >= 80 } { CLASSIFY("similarity") }
      |CASE { EVENT_OVERLAP("genes") > 50 } { CLASSIFY("event overlap") }
      |CASE { REGION_OVERLAP("genes") >= 100 } { CLASSIFY("region overlap") }
      |CASE { COUNT("genes") >= 2 } { CLASSIFY("count") }
      |CASE { SIMILAR_CASES("cases") >= 2 } { CLASSIFY("similar cases") }
      |CASE { KB_SIMILARITY("Uncertain") >= 80 } { CLASSIFY("kb similarity") }
      |CASE { KB_EVENT_OVERLAP("Pathogenic") > 50 } { CLASSIFY("kb event overlap") }
      |CASE { KB_REGION_OVERLAP("Benign") >= 100 } { CLASSIFY("kb region overlap") }
      |""".stripMargin)

  def r(chromosome: Int, start: Long, end: Long) = ChromosomeRegion(chromosome, start, end)

  /** Evidence = start / 1000; ACMG = length / 500; chr1 [0, 1000) is 60% repeatable CNVs; two earlier classifications overlap [2000, 2500). */
  val scoreInputs = Inputs(isPreClassification = true, evidenceScoreFunction = Some(region => region.start / 1000),
    acmgScore = event => event.getRegion.length / 500.0, repeatableCNVs = Seq(r(1, 0, 400), r(1, 300, 600), r(2, 0, 1000)),
    previousClassifications = Seq((r(1, 2100, 2200), "Benign"), (r(1, 2400, 3000), "Pathogenic"), (r(1, 3050, 3060), "Benign")))
}

class ScoreAndOverlapKeywordsTest {
  import ScoreAndOverlapKeywordsTest._

  @Test def eachScoreKindClassifies(): Unit = {
    // Traces: start 200000 gives evidence 200 > 100. chr1 [0, 1000) is covered by [0, 400) and
    // [300, 600), counted once as [0, 600), so DGV is 600 / 1000 = 60. [1000, 2000) has evidence 1
    // and ACMG 1000 / 500 = 2 > 1.5. [2000, 2500) overlaps the earlier classifications at [2100,
    // 2200) and [2400, 3000), which makes 2. [3000, 3100) overlaps only [3050, 3060), so it stays
    // unclassified.
    val results = cnResults(processor, scoreInputs,
      (r(1, 200000, 201000), -1), (r(1, 0, 1000), -1), (r(1, 1000, 2000), -1), (r(1, 2000, 2500), -1), (r(1, 3000, 3100), -1))
    assertEquals(Seq("evidence", "dgv", "acmg", "previous", ""), results.map(_.classification))
    assertTrue(results(0).description, results(0).description.contains("[SCORE(EVIDENCE) = 200]"))
    assertTrue(results(1).description, results(1).description.contains("[SCORE(DGV) = 60]"))
    // The ACMG value 2.0 is written without a fraction.
    assertTrue(results(2).description, results(2).description.contains("[SCORE(EVIDENCE) = 1, SCORE(ACMG_CNV) = 2]"))
    assertTrue(results(3).description, results(3).description.contains("[SCORE(PREVIOUS_SIMILAR_CASES) = 2]"))
  }

  @Test def scoresRefuseTheirEventTypesOutOfProcessEvents(): Unit = {
    // run is by-name, so the processing runs inside Try and its exception becomes the failure.
    def failure(run: => Any) = Try(run).failed.get
    // DGV refuses SNP events only: a sequence variant gets past it to the CN-only scores.
    val dgv = failure(run(processor, scoreInputs, snp = events((r(1, 0, 1000), 1))))
    assertTrue(dgv.isInstanceOf[CanNotCalculateDGVScoreForSNPEventException])
    assertEquals("The DGV score can not be calculated for a SNP event", dgv.getMessage)
    // Evidence 1 makes the first half of the AND true, so the ACMG score is computed for the
    // seqvar event and throws.
    val acmg = failure(run(processor, scoreInputs, seqvar = events((r(1, 1000, 2000), 1))))
    assertTrue(acmg.isInstanceOf[AcmgScoreEventTypeException])
    assertEquals("The ACMG score can only be calculated for a CN event, not for SeqvarEventType", acmg.getMessage)
    // Evidence 5 makes the AND false before ACMG is reached, so the previous-cases score is the
    // first to throw.
    val previous = failure(run(processor, scoreInputs, seqvar = events((r(1, 5000, 6000), 1))))
    assertTrue(previous.isInstanceOf[CanOnlyCalculateSimilarCasesForCNEventException])
    assertEquals("Previous similar cases can only be calculated for a CN event, not for SeqvarEventType", previous.getMessage)
  }

  @Test def regionListMeasuresAndFusionsClassify(): Unit = {
    val inputs = Inputs(isPreClassification = true, regionLists = Map(
      "genes" -> Seq((r(1, 10000, 20000), "G1"), (r(1, 20000, 30000), "G2"), (r(1, 40000, 41000), "G3"), (r(1, 60000, 70000), "G4")),
      // Similarity with [100000, 110000): 100, 70 (the minimum counts), 60.
      "cases" -> Seq((r(1, 100000, 110000), "C1"), (r(1, 103000, 110000), "C2"), (r(1, 104000, 110000), "C3")),
      "fusions" -> Seq((r(22, 1000, 2000), "BCR-ABL1"), (r(9, 5000, 6000), "BCR-ABL1"), (r(21, 0, 1000), "ETV6-RUNX1"))))
    // The fifth event is similar to C1 (100) and C2 (70) but not C3 (60), giving 2. It meets no
    // genes, so the gene measures are 0. The sixth event meets BCR-ABL1 on chr22.
    val cn = run(processor, inputs, cn = events(
      (r(1, 60000, 71000), 1), // similarity 10000 / 11000 = 90.91
      (r(1, 15000, 35000), 1), // covered 15000 / 20000 = 75, similarity 50
      (r(1, 39000, 43000), 1), // G3 inside: region overlap 100, covered 25
      (r(1, 29000, 40500), 1), // G2 and G3 in part: count 2, region overlap 50
      (r(1, 100000, 110000), 1),
      (r(22, 1200, 1300), 1))).cn.map(_.getValue).toSeq // a fusion region, but not an SV
    assertEquals(Seq("similarity", "event overlap", "region overlap", "count", "similar cases", "overlap"), cn.map(_.classification))
    // zip pairs each expected text with the result in the same position.
    for ((result, value) <- cn.zip(Seq("SIMILARITY(genes) = 90.91", "EVENT_OVERLAP(genes) = 75", "REGION_OVERLAP(genes) = 100",
      "COUNT(genes) = 2", "SIMILAR_CASES(cases) = 2", "[OVERLAP(fusions) = true]")))
      assertTrue(result.description, result.description.contains(value))

    // Both breakpoints lie in regions of the same fusion, BCR-ABL1.
    val fusion = sv("Interchr_translocation", r(22, 1500, 1501), r(9, 5500, 5501))
    // Each breakpoint lies in a region of a different fusion, so FUSION_MATCH fails but OVERLAP
    // holds.
    val otherPairs = sv("Interchr_translocation", r(22, 1500, 1501), r(21, 500, 501))
    // Only the second breakpoint lies in a fusion region, which is enough for OVERLAP.
    val secondBreakpointOnly = sv("Interchr_translocation", r(1, 0, 1), r(21, 500, 501))
    val svResults = run(processor, inputs, sv = List(fusion, otherPairs, secondBreakpointOnly)).sv
    // SV results are keyed by event uuid.
    assertEquals(Seq("fusion", "overlap", "overlap"), Seq(fusion, otherPairs, secondBreakpointOnly).map(e => svResults(e.uuid).classification))
    assertTrue(svResults(fusion.uuid).description, svResults(fusion.uuid).description.contains("[FUSION_MATCH(fusions) = true]"))
  }

  @Test def knowledgeBaseMeasuresTakeTheRegionsOfTheEventTypeAndClassification(): Unit = {
    // CN events read only the regions under "CnEventType"; the SnpEventType region is ignored for
    // them.
    val inputs = Inputs(isPreClassification = true, kbRegions = Map(
      "CnEventType" -> Seq((r(2, 0, 1000), "Pathogenic"), (r(2, 500, 1500), "Pathogenic"), (r(2, 5000, 6000), "Uncertain"),
        (r(2, 11000, 12000), "Benign"), (r(2, 20000, 21000), "Benign")),
      "SnpEventType" -> Seq((r(2, 30000, 31000), "Pathogenic"))))
    // No region list is given: every list measure is 0 and the last event stays unclassified.
    val results = cnResults(processor, inputs,
      (r(2, 0, 2000), 1), // covered 1500 / 2000 = 75
      (r(2, 5000, 5900), 1), // similarity 900 / 1000 = 90
      (r(2, 10000, 14000), 1),
      (r(2, 20000, 21000), 1), // a Benign region, the same as the event
      (r(2, 30000, 31000), 1)) // a Pathogenic region of SNP events
    // [10000, 14000) holds the Benign region [11000, 12000) fully, and [20000, 21000) equals one,
    // so both reach 100. The Pathogenic region [0, 1000) and [500, 1500) join as [0, 1500), giving
    // 1500 / 2000 = 75.
    assertEquals(Seq("kb event overlap", "kb similarity", "kb region overlap", "kb region overlap", ""), results.map(_.classification))
    // zip stops at the shorter sequence, so only the first three results are checked for a value.
    for ((result, value) <- results.zip(Seq("KB_EVENT_OVERLAP(Pathogenic) = 75", "KB_SIMILARITY(Uncertain) = 90", "KB_REGION_OVERLAP(Benign) = 100")))
      assertTrue(result.description, result.description.contains(value))
  }
}
