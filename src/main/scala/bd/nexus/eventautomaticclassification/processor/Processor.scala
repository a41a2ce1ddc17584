/*
 * Sorts each event into a classification and collects one ClassificationResult per event.
 * Subclasses supply the abstract per-event process, which reports a decision by throwing
 * ClassificationMadeException. The two public process entry points catch that exception, pass its
 * result through a RootClassificationResultTransformer chain and store it, keyed by region in a
 * ValuedRegionList or by UUID in a Map. If an event returns without throwing, it gets an
 * untransformed result with blank texts. Before each event the shared ifThenElseStack from the IF
 * DSL is cleared, and only the first event is handed the substring-removal transformer.
 */
package bd.nexus.eventautomaticclassification.processor

import bd.dnacomputation.score.{AcmgScoreProducer, KbRegionsProducer, OverlappingClassificationProducer}
import bd.nexus.eventautomaticclassification.api.{BasicDtEvent, DtEvent, EventType, RegionListNameToValuedGenomeConverter, SampleFactorMapProducer, SvDtEvent}
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.IF._
import bd.nexus.eventautomaticclassification.dsl.{ClassificationMadeException, ClassificationResult, NotAllowedClassificationValueException}
import bd.nexus.eventautomaticclassification.processor.classificationtransformer.{RemoveClassificationDescriptionSubstringTransformer, RootClassificationResultTransformer}
import legacy.bd.cgh.{ChromosomeRegion, ObjectValuedRegion, ValuedGenome, ValuedRegion}
import legacy.bd.cgh.model.{OrganismInfo, ValuedRegionList, ValuedRegionListBuilder, ValuedRegionLists}
import legacy.bd.nexus.data.AnnotatedRegions.RegionData

import java.util.UUID
import scala.collection.JavaConversions._

object Processor {

  /**
   * Shared instance, created on first access and reused afterwards.
   */
  lazy val emptyClassificationResult = new ClassificationResult("", "")

}

/**
 * The config supplies the root transformer settings that both batch entry points use to build a
 * fresh transformer chain on each call.
 */
abstract class Processor(private val processorConfig: ProcessorConfig) {

  /**
   * Creates an empty builder for the organism, fills it through the private overload, then
   * extracts the list, so the result holds one entry per event in iteration order.
   */
  def process(events: ValuedRegionList[Integer],
              eventType: EventType,
              organism: OrganismInfo,
              regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
              repeatableCNVs: ValuedGenome[RegionData],
              sampleFactorMapProducer: SampleFactorMapProducer,
              allowedClassifications: Array[String],
              isPreClassification: Boolean,
              overlappingClassificationProducer: OverlappingClassificationProducer,
              kbRegionsProducer: KbRegionsProducer,
              evidenceScoreFunction: Option[ChromosomeRegion => Long],
              acmgScoreProducer: AcmgScoreProducer
             ): ValuedRegionList[ClassificationResult] = {
    val classificationResultsBuilder: ValuedRegionListBuilder[ClassificationResult] =
      ValuedRegionLists.create(organism)
    process(events,
      eventType,
      organism,
      classificationResultsBuilder,
      regionListNameToValuedGenomeConverter,
      repeatableCNVs,
      sampleFactorMapProducer,
      allowedClassifications,
      isPreClassification,
      overlappingClassificationProducer,
      kbRegionsProducer,
      evidenceScoreFunction,
      acmgScoreProducer
    )
    classificationResultsBuilder.extract
  }

  /**
   * Walks the events with their zero-based position, which becomes the callIndex of whatever
   * result the event ends with.
   */
  private def process(events: ValuedRegionList[Integer],
                      eventType: EventType,
                      organism: OrganismInfo,
                      classificationResultsBuilder: ValuedRegionListBuilder[ClassificationResult],
                      regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                      repeatableCNVs: ValuedGenome[RegionData],
                      sampleFactorMapProducer: SampleFactorMapProducer,
                      allowedClassifications: Array[String],
                      isPreClassification: Boolean,
                      overlappingClassificationProducer: OverlappingClassificationProducer,
                      kbRegionsProducer: KbRegionsProducer,
                      evidenceScoreFunction: Option[ChromosomeRegion => Long],
                      acmgScoreProducer: AcmgScoreProducer
                     ): Unit = {
    // A new chain is built per batch, so transformer state never carries from one batch to the
    // next.
    val classificationsTransformer = new RootClassificationResultTransformer(
      processorConfig.rootClassificationResultTransformerConfig
    )
    // This one instance is both prepended to the chain and offered to the first event, so any
    // change that event's code makes to it affects the transformation of every result caught in
    // this batch.
    val removeClassificationDescriptionSubstringTransformer = new RemoveClassificationDescriptionSubstringTransformer(Seq.empty)
    classificationsTransformer.config.prependTransformer(
      removeClassificationDescriptionSubstringTransformer
    )
    // only the first processed event receives the substring transformer
    var optionalRemoveClassificationDescriptionSubstringTransformer: Option[RemoveClassificationDescriptionSubstringTransformer] = Some(
      removeClassificationDescriptionSubstringTransformer
    )
    // For three events, index runs 0, 1, 2; event 0 receives Some(transformer), events 1 and 2
    // receive None.
    for((event, index) <- events.zipWithIndex) {
      try {
        // The DSL keeps if/then/else state in a shared stack; an earlier event may have thrown
        // mid-branch, so the stack is reset before each event.
        ifThenElseStack.stack.clear()
        try {
          // Wraps the raw region with the batch's event type so the rule code sees a DtEvent.
          val eventDetails: BasicDtEvent = new BasicDtEvent(eventType, event)
          process(eventDetails,
            organism,
            regionListNameToValuedGenomeConverter,
            repeatableCNVs,
            sampleFactorMapProducer,
            allowedClassifications,
            isPreClassification,
            optionalRemoveClassificationDescriptionSubstringTransformer,
            overlappingClassificationProducer,
            kbRegionsProducer,
            evidenceScoreFunction,
            acmgScoreProducer
          )
        } finally {
          // Runs even when the event throws, so only the first event ever sees the transformer,
          // whatever its outcome.
          optionalRemoveClassificationDescriptionSubstringTransformer = None
        }
        // Reached only when no rule fired; this default result skips the transformer chain and
        // carries the event's index.
        addTransformedClassification(event, ClassificationResult("", "", index), classificationResultsBuilder)
      } catch {
        // Only this exception type is caught; NotAllowedClassificationValueException or any other
        // failure leaves the loop and aborts the whole batch.
        case classificationMadeException: ClassificationMadeException =>
          // The index is written into the thrown result so each stored result records which event
          // produced it.
          classificationMadeException.classificationResult.callIndex = index
          addClassification(
            event,
            classificationMadeException.classificationResult,
            classificationResultsBuilder,
            classificationsTransformer
          )
      }
    }
  }

  /**
   * Same flow as the region-list path, but results are keyed by each event's uuid and returned as
   * an immutable Map.
   */
  def process(eventDetails: List[SvDtEvent],
              organism: OrganismInfo,
              regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
              repeatableCNVs: ValuedGenome[RegionData],
              sampleFactorMapProducer: SampleFactorMapProducer,
              allowedClassifications: Array[String],
              isPreClassification: Boolean,
              overlappingClassificationProducer: OverlappingClassificationProducer,
              kbRegionsProducer: KbRegionsProducer,
              evidenceScoreFunction: Option[ChromosomeRegion => Long],
              acmgScoreProducer: AcmgScoreProducer
             ): Map[UUID, ClassificationResult] = {
    val classificationsTransformer = new RootClassificationResultTransformer(
      processorConfig.rootClassificationResultTransformerConfig
    )
    val removeClassificationDescriptionSubstringTransformer = new RemoveClassificationDescriptionSubstringTransformer(Seq.empty)
    classificationsTransformer.config.prependTransformer(
      removeClassificationDescriptionSubstringTransformer
    )
    // Two events sharing a uuid write the same key, so the later event's result replaces the
    // earlier one.
    val resultMap = collection.mutable.Map[UUID, ClassificationResult]()
    // only the first processed event receives the substring transformer
    var optionalRemoveClassificationDescriptionSubstringTransformer: Option[RemoveClassificationDescriptionSubstringTransformer] = Some(
      removeClassificationDescriptionSubstringTransformer
    )
    eventDetails.foreach(event => {
      try {
        ifThenElseStack.stack.clear()
        try {
          process(event,
            organism,
            regionListNameToValuedGenomeConverter,
            repeatableCNVs,
            sampleFactorMapProducer,
            allowedClassifications,
            isPreClassification,
            optionalRemoveClassificationDescriptionSubstringTransformer,
            overlappingClassificationProducer,
            kbRegionsProducer,
            evidenceScoreFunction,
            acmgScoreProducer
          )
        } finally {
          optionalRemoveClassificationDescriptionSubstringTransformer = None
        }
        // These events have no list position, so Int.MinValue stands in the callIndex field for
        // every result from this path.
        addTransformedClassification(event, ClassificationResult("", "", Int.MinValue), resultMap)
      } catch {
        case classificationMadeException: ClassificationMadeException =>
          // Overwrites whatever callIndex the rule code set, matching the value used for the
          // default result.
          classificationMadeException.classificationResult.callIndex = Int.MinValue
          addClassification(
            event,
            classificationMadeException.classificationResult,
            classificationsTransformer,
            resultMap
          )
      }
    })
    // Returns an immutable copy, so later writes to the working map cannot reach the caller.
    resultMap.toMap
  }

  /**
   * Implemented by subclasses; a rule decision must leave by throwing ClassificationMadeException,
   * since a normal return means no classification was made.
   */
  @throws[ClassificationMadeException]
  @throws[NotAllowedClassificationValueException]
  def process(implicit eventDetails: DtEvent,
              organism: OrganismInfo,
              regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
              repeatableCNVs: ValuedGenome[RegionData],
              sampleFactorMapProducer: SampleFactorMapProducer,
              allowedClassifications: Array[String],
              isPreClassification: Boolean,
              optionalRemoveClassificationDescriptionSubstringTransformer: Option[
                RemoveClassificationDescriptionSubstringTransformer
              ],
              overlappingClassificationProducer: OverlappingClassificationProducer,
              kbRegionsProducer: KbRegionsProducer,
              evidenceScoreFunction: Option[ChromosomeRegion => Long],
              acmgScoreProducer: AcmgScoreProducer
             ): Unit

  /**
   * Used only for caught results: transforms first, then stores, so the chain sees the callIndex
   * already set by the loop.
   */
  private def addClassification(event: ValuedRegion[Integer],
                                classificationResult: ClassificationResult,
                                classificationResultsBuilder: ValuedRegionListBuilder[ClassificationResult],
                                classificationsTransformer: RootClassificationResultTransformer
                               ): Unit = {
    val transformedClassificationResult = classificationsTransformer.transform(
      classificationResult
    )
    addTransformedClassification(
      event,
      transformedClassificationResult,
      classificationResultsBuilder
    )
  }

  /**
   * Stores the result against the event's region; the builder, not this method, decides ordering
   * in the extracted list.
   */
  private def addTransformedClassification(event: ValuedRegion[Integer],
                                           transformedClassificationResult: ClassificationResult,
                                           classificationResultsBuilder: ValuedRegionListBuilder[ClassificationResult]
                                          ): Unit = {
    classificationResultsBuilder.add(
      new ObjectValuedRegion[ClassificationResult](
        event.getRegion,
        transformedClassificationResult
      )
    )
  }

  /**
   * Map-based counterpart of the region version: transforms the caught result, then files it under
   * the event's uuid.
   */
  private def addClassification(event: SvDtEvent,
                                classificationResult: ClassificationResult,
                                classificationsTransformer: RootClassificationResultTransformer,
                                resultMap: collection.mutable.Map[UUID, ClassificationResult]
                               ): Unit = {
    val transformedClassificationResult = classificationsTransformer.transform(
      classificationResult
    )
    addTransformedClassification(
      event,
      transformedClassificationResult,
      resultMap
    )
  }

  /**
   * Inserts or replaces the entry for this uuid.
   */
  private def addTransformedClassification(event: SvDtEvent,
                                           transformedClassificationResult: ClassificationResult,
                                           resultMap: collection.mutable.Map[UUID, ClassificationResult]
                                          ): Unit = resultMap += (event.uuid -> transformedClassificationResult)

}
