/*
 * Classifies each kind of event by delegating to a Processor, and gathers the four results into
 * one DtClassifications. The cn and snp region lists go to processor.process once each. Seqvar
 * events are split by chromosome and processed one chromosome at a time. Sv events use a
 * list-based process overload that returns a map keyed by UUID. A null event argument produces an
 * empty result for that kind instead of a call, and every other argument is passed unchanged to
 * each call.
 */
package bd.nexus.eventautomaticclassification.integration

import bd.dnacomputation.score.{AcmgScoreProducer, KbRegionsProducer, OverlappingClassificationProducer}
import bd.nexus.eventautomaticclassification.api._
import bd.nexus.eventautomaticclassification.dsl.ClassificationResult
import bd.nexus.eventautomaticclassification.processor.Processor
import legacy.bd.cgh.model.{DefaultValuedRegionListBuilder, OrganismInfo, ValuedRegionList, ValuedRegionLists}
import legacy.bd.cgh.{ChromosomeRegion, ValuedGenome}
import legacy.bd.nexus.data.AnnotatedRegions.RegionData

class NexusProcessor(processor: Processor) {

  @SuppressWarnings(Array("org.wartremover.warts.Null"))
  def processEvents(cnEvents: ValuedRegionList[java.lang.Integer],
                    snpEvents: ValuedRegionList[java.lang.Integer],
                    seqVarEvents: ValuedGenome[java.lang.Integer],
                    svEvents: List[SvDtEvent],
                    regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                    organism: OrganismInfo,
                    repeatableCNVs: ValuedGenome[RegionData],
                    sampleFactorMapProducer: SampleFactorMapProducer,
                    allowedClassifications: Array[String],
                    isPreClassification: Boolean,
                    overlappingClassificationProducer: OverlappingClassificationProducer,
                    kbRegionsProducer: KbRegionsProducer,
                    evidenceScoreFunction: Option[(ChromosomeRegion) => Long],
                    acmgScoreProducer: AcmgScoreProducer): DtClassifications = {
    // Built once and used as the result for whichever of the cn, snp and seqvar inputs are null,
    // so the same instance can fill several fields of the result.
    val emptyValuedRegionList = ValuedRegionLists.create(organism).extract
    // Each null check skips the processor call completely, so a null input never reaches process.
    val cnClassifications = if (cnEvents != null) {
      processor.process(cnEvents, CnEventType, organism,
        regionListNameToValuedGenomeConverter, repeatableCNVs, sampleFactorMapProducer,
        allowedClassifications, isPreClassification,
        overlappingClassificationProducer, kbRegionsProducer,
        evidenceScoreFunction, acmgScoreProducer)
    } else {
      emptyValuedRegionList
    }
    val snpClassifications = if (snpEvents != null) {
      processor.process(snpEvents, SnpEventType, organism,
        regionListNameToValuedGenomeConverter, repeatableCNVs, sampleFactorMapProducer,
        allowedClassifications, isPreClassification,
        overlappingClassificationProducer, kbRegionsProducer,
        evidenceScoreFunction, acmgScoreProducer)
    } else {
      emptyValuedRegionList
    }
    val seqVarClassifications = if (seqVarEvents != null) {
      val orderedChromosomes = seqVarEvents.orderedChromosomes()
      // Sequence variants are classified chromosome by chromosome and collected into one list
      val seqVarClassificationBuilder = new DefaultValuedRegionListBuilder[ClassificationResult](organism)
      // Chromosomes are visited in orderedChromosomes order, so the combined list receives each
      // chromosome's results in that order. For chromosomes 1 then 2, chromosome 1's results are
      // added first.
      orderedChromosomes.foreach(chrom => {
        val chromValuedRegionList = seqVarEvents.get(chrom)
        val chromClassification = processor.process(chromValuedRegionList, SeqvarEventType, organism,
          regionListNameToValuedGenomeConverter, repeatableCNVs, sampleFactorMapProducer,
          allowedClassifications, isPreClassification,
          overlappingClassificationProducer, kbRegionsProducer,
          evidenceScoreFunction, acmgScoreProducer)
        seqVarClassificationBuilder.addAll(chromClassification)
      })
      seqVarClassificationBuilder.extract
    } else {
      emptyValuedRegionList
    }
    // Unlike the region-list calls, this overload takes the event list directly and yields results
    // keyed by each event's UUID. A null list gives an empty map.
    val svClassifications = if (svEvents != null) {
      processor.process(svEvents, organism,
        regionListNameToValuedGenomeConverter, repeatableCNVs, sampleFactorMapProducer,
        allowedClassifications, isPreClassification,
        overlappingClassificationProducer, kbRegionsProducer,
        evidenceScoreFunction, acmgScoreProducer)
    } else {
      Map.empty[java.util.UUID, ClassificationResult]
    }
    // The argument order matches the cn, snp, seqvar and sv fields of DtClassifications.
    new DtClassifications(cnClassifications, snpClassifications, seqVarClassifications, svClassifications)
  }

}
