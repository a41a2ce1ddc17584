/*
 * Checks the DSL's control flow and bookkeeping through one compiled script. It covers which
 * block's CLASSIFY wins for each event and how the description joins each condition with the
 * values it read. It also covers the allowed-value check and its pre-classification exemption, the
 * dummy processor's empty results, and the order in which description substrings are removed.
 */
package bd.nexus.eventautomaticclassification.dsl

import bd.nexus.eventautomaticclassification.{Inputs, TestSupport}
import bd.nexus.eventautomaticclassification.TestSupport._
import bd.nexus.eventautomaticclassification.integration.{NexusIntegrationConfig, NexusProcessor}
import bd.nexus.eventautomaticclassification.processor.{ProcessorConfig, ProcessorDummyImplementation}
import bd.nexus.eventautomaticclassification.processor.classificationtransformer.{RemoveClassificationDescriptionSubstringTransformer, RootClassificationResultTransformer, RootClassificationResultTransformerConfig}
import com.typesafe.config.ConfigFactory
import legacy.bd.cgh.ChromosomeRegion
import org.junit.Assert._
import org.junit.{AfterClass, Test}

import scala.util.Try

object DslCoreTest {
  /**
   * Each block classifies with its own value. The IF in the THEN has no ELSE: an event for which it
   * does not hold must reach CLASSIFY("End"), not the outer ELSE. "Pre" is not an allowed value.
   */
  lazy val processor: NexusProcessor = compile(
    """CASE { CHR(chr3) } { CLASSIFY("Pre") }
      |IF(CN_EVENT_KIND(CN_LOSS) AND EVENT_SIZE > (1 Mbp))
      |THEN {
      |  IF(CHR(chrX))
      |  THEN { CLASSIFY("InnerThen") }
      |}
      |ELSE {
      |  CASE { CHR(chr1) OR EVENT_SIZE > (5 Mbp) } { CLASSIFY("Case") }
      |  CLASSIFY("Else")
      |}
      |CLASSIFY("End")""".stripMargin)

  val inputs = Inputs(allowedClassifications = Array("InnerThen", "Case", "Else", "End"))

  /**
   * CN event kinds as the script reads them: a loss prints as CN_LOSS, a gain as CN_GAIN.
   */
  val (loss, gain) = (-1, 1)

  /** The outer IF's condition as the description prints it. */
  val lossOver1Mbp = "((CN_EVENT_KIND(CN_LOSS)).AND((EVENT_SIZE.>((1).Mbp))))"

  /**
   * Starting at 1000 makes the length exactly the event size; e.g. event(23, 2000000, loss) spans
   * 1000 to 2001000, over 1 Mbp.
   */
  def event(chromosome: Int, length: Long, kind: Int): (ChromosomeRegion, Int) = (ChromosomeRegion(chromosome, 1000, 1000 + length), kind)

  @AfterClass def closeCompiler(): Unit = TestSupport.compiler.close()
}

class DslCoreTest {
  import DslCoreTest._

  @Test def blocksDecideTheClassificationAndTheDescriptionNamesTheirConditionsAndValues(): Unit = {
    // One event per path: a chromosome 23 (X) loss over 1 Mbp, a chromosome 2 loss over 1 Mbp, a
    // short gain on 1 and a short gain on 2.
    val results = cnResults(processor, inputs,
      event(23, 2000000, loss), event(2, 2000000, loss), event(1, 100, gain), event(2, 100, gain))
    // The third field is the event's position. The chromosome 2 loss passes the outer IF but not
    // the inner one, so it ends as End with no condition. The matched CASE keeps Case although
    // CLASSIFY("Else") follows it.
    assertEquals(Seq(
      ClassificationResult("InnerThen", s"$lossOver1Mbp [CN_EVENT_KIND = CN_LOSS, EVENT_SIZE = 2000000] AND (CHR(chrX)) [CHR = X]", 0),
      ClassificationResult("End", "No condition", 1),
      // AND and OR stop at their first operand: EVENT_SIZE is evaluated in neither condition.
      ClassificationResult("Case", s"NOT ($lossOver1Mbp) [CN_EVENT_KIND = CN_GAIN] AND ((CHR(chr1)).OR((EVENT_SIZE.>((5).Mbp)))) [CHR = 1]", 2),
      ClassificationResult("Else", s"NOT ($lossOver1Mbp) [CN_EVENT_KIND = CN_GAIN]", 3)
    ), results)
  }

  @Test def aValueOutsideTheAllowedOnesIsRefusedUnlessPreClassifying(): Unit = {
    val chr3 = event(3, 100, gain)
    // Without pre-classification, Pre for the chromosome 3 event fails with
    // NotAllowedClassificationValueException.
    assertTrue(Try(cnResults(processor, inputs, chr3)).failed.get.isInstanceOf[NotAllowedClassificationValueException])
    // With it, the first CASE decides the result, so the later blocks do not replace Pre.
    assertEquals(Seq(ClassificationResult("Pre", "(CHR(chr3)) [CHR = 3]", 0)), cnResults(processor, inputs.copy(isPreClassification = true), chr3))
  }

  @Test def theDummyProcessorRunsOverEveryEventKindAndClassifiesNone(): Unit = {
    val config = ProcessorConfig.fromTopKey(ConfigFactory.load().getConfig(NexusIntegrationConfig.topConfigKey))
    val transformers = config.rootClassificationResultTransformerConfig.transformers
    val dummy = new NexusProcessor(new ProcessorDummyImplementation(config))
    val region = ChromosomeRegion(1, 1000, 2000)
    val svEvent = sv("Deletion", region, ChromosomeRegion(2, 1000, 2000))
    // Two SNP events, so that positions 0 and 1 can both be checked.
    val results = run(dummy, Inputs(), cn = events((region, loss)), snp = events((region, 1), (region, 2)), seqvar = events((region, 0)),
      sv = List(svEvent))
    assertEquals(Seq(ClassificationResult("", "", 0)), results.cn.map(_.getValue).toSeq)
    assertEquals(Seq(ClassificationResult("", "", 0), ClassificationResult("", "", 1)), results.snp.map(_.getValue).toSeq)
    assertEquals(Seq(ClassificationResult("", "", 0)), results.seqvar.map(_.getValue).toSeq)
    // The SV result is keyed by UUID and carries Int.MinValue where list events carry their
    // position.
    assertEquals(Map(svEvent.uuid -> ClassificationResult("", "", Int.MinValue)), results.sv)
    // Each of those process() calls prepended its substring transformer to its own copy only.
    assertSame(transformers, config.rootClassificationResultTransformerConfig.transformers)
  }

  @Test def substringsAreRemovedInTheOrderAddedAndPrependedTransformersRunFirst(): Unit = {
    val registered = new RemoveClassificationDescriptionSubstringTransformer(Seq("EVENT_OVERLAPImpl."))
    registered.addSubstringToRemove("OVERLAPImpl.")
    val root = new RootClassificationResultTransformer(new RootClassificationResultTransformerConfig(
      List(new RemoveClassificationDescriptionSubstringTransformer(Seq("Impl.")))))
    root.config.prependTransformer(registered)
    // Trace: removing EVENT_OVERLAPImpl. then OVERLAPImpl. leaves Impl.c for the root's Impl.
    // remover, giving c; removing OVERLAPImpl. first would turn the opening into
    // EVENT_EVENT_OVERLAP(a).
    assertEquals(ClassificationResult("x", "EVENT_OVERLAP(a) OVERLAP(b) c", 4),
      root.transform(ClassificationResult("x", "EVENT_OVERLAPImpl.EVENT_OVERLAP(a) OVERLAPImpl.OVERLAP(b) Impl.c", 4)))
  }
}
