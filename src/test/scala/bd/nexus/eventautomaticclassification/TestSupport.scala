/*
 * Builds what the tests hand to a processor. Region lists, attributes and producers come from an
 * Inputs value, and events are wrapped as valued regions of the human organism. run wires each
 * Inputs field into the matching argument of processEvents. The compiler is one shared lazy
 * instance, so every test compiling through compile reuses it.
 */
package bd.nexus.eventautomaticclassification

import java.util.UUID

import bd.dnacomputation.score.{AcmgScoreProducer, KbRegionsProducer, OverlappingClassificationProducer}
import bd.nexus.eventautomaticclassification.api.{RegionListNameToValuedGenomeConverter, SampleFactorMapProducer, SvDtEvent}
import bd.nexus.eventautomaticclassification.dsl.ClassificationResult
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.Overlap
import bd.nexus.eventautomaticclassification.integration.{DtClassifications, NexusIntegrationDefaults, NexusProcessor, NexusProcessorCompiler}
import legacy.bd.cgh.model.{OrganismInfo, ValuedRegionList, ValuedRegionLists}
import legacy.bd.cgh.{ChromosomeRegion, ObjectValuedRegion, ValuedGenome, ValuedRegion}
import legacy.bd.nexus.data.AnnotatedRegions.RegionData

/** What the caller hands to NexusProcessor.processEvents, with empty defaults. */
case class Inputs(regionLists: Map[String, Seq[(ChromosomeRegion, String)]] = Map.empty,
                  attributes: Map[String, Any] = Map.empty,
                  repeatableCNVs: Seq[ChromosomeRegion] = Seq.empty,
                  previousClassifications: Seq[(ChromosomeRegion, String)] = Seq.empty,
                  kbRegions: Map[String, Seq[(ChromosomeRegion, String)]] = Map.empty,
                  evidenceScoreFunction: Option[ChromosomeRegion => Long] = None,
                  acmgScore: ValuedRegion[Integer] => Double = _ => 0.0,
                  allowedClassifications: Array[String] = Array("Pathogenic", "Benign", "Uncertain"),
                  isPreClassification: Boolean = false)

object TestSupport {
  /**
   * Every events list and genome built here uses this organism.
   */
  val organism: OrganismInfo = OrganismInfo.human

  /** One compiler for the whole test run: compiling is slow. */
  lazy val compiler: NexusProcessorCompiler = NexusProcessorCompiler.getSharedInstance(() => NexusIntegrationDefaults())

  def compile(script: String): NexusProcessor = compiler.compile(script)

  /**
   * Pairs each region with its value, in the given order.
   */
  def valued[T](regions: Seq[(ChromosomeRegion, T)]): Seq[ValuedRegion[T]] = regions.map { case (r, v) => new ObjectValuedRegion[T](r, v) }

  def events(regions: (ChromosomeRegion, Int)*): ValuedRegionList[Integer] =
    // Boxes each Int to Integer for the event list; e.g. (region, -1) becomes a region valued -1.
    ValuedRegionLists.create[Integer](organism).addAll(valued(regions.map { case (r, v) => (r, Int.box(v)) })).extract

  def sv(svType: String, breakpoint1: ChromosomeRegion, breakpoint2: ChromosomeRegion): SvDtEvent =
    // A fresh random UUID per call, so identical breakpoints still give distinct events.
    new SvDtEvent(UUID.randomUUID(), svType, breakpoint1, breakpoint2)

  /** Runs the processor over the events of each type (null: none) with the inputs. */
  def run(processor: NexusProcessor, inputs: Inputs = Inputs(), cn: ValuedRegionList[Integer] = null, snp: ValuedRegionList[Integer] = null,
          seqvar: ValuedRegionList[Integer] = null, sv: List[SvDtEvent] = null): DtClassifications =
    // A null seqvar list is passed as null, not as an empty genome.
    processor.processEvents(cn, snp, if (seqvar == null) null else ValuedGenome(organism, seqvar), sv,
      new RegionListNameToValuedGenomeConverter {
        // A list name missing from the inputs gives an empty genome rather than an error.
        override def convert(regionListName: String): ValuedGenome[String] = ValuedGenome(organism, valued(inputs.regionLists.getOrElse(regionListName, Seq.empty)))
      },
      organism,
      ValuedGenome(organism, inputs.repeatableCNVs.map(new ObjectValuedRegion(_, new RegionData("DGV")))),
      new SampleFactorMapProducer {
        override def getSampleFactorMap: Map[String, Any] = inputs.attributes
      },
      inputs.allowedClassifications, inputs.isPreClassification,
      new OverlappingClassificationProducer {
        override def getOverlappingClassifications(region: ChromosomeRegion): Seq[String] =
          // Returns the classifications of earlier regions sharing at least one base with the
          // event; regions that merely touch end to start share none.
          inputs.previousClassifications.collect { case (r, c) if Overlap.overlaps(r, region) => c }
      },
      new KbRegionsProducer {
        // An event type missing from the inputs gets no knowledge-base regions.
        override def getKbRegions(eventTypeName: String): Seq[ValuedRegion[String]] = valued(inputs.kbRegions.getOrElse(eventTypeName, Seq.empty))
      },
      inputs.evidenceScoreFunction,
      new AcmgScoreProducer {
        // Delegates to the Inputs function, which by default gives 0.0 for every event.
        override def getAcmgScore(event: ValuedRegion[Integer]): Double = inputs.acmgScore(event)
      })

  /** The results of the CN events, in order. */
  def cnResults(processor: NexusProcessor, inputs: Inputs, cn: (ChromosomeRegion, Int)*): Seq[ClassificationResult] =
    // Only CN events are passed; the other event types stay null.
    run(processor, inputs, cn = events(cn: _*)).cn.map(_.getValue).toSeq
}
