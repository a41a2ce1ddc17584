/*
 * Prepares one DT event for the classification DSL. Each call to process builds a fresh
 * condition-values stack and classification-description stack, then constructs every DSL keyword
 * class against that event, the organism and the supplied producers and configs. This method does
 * not keep the keyword instances; it only constructs them in a fixed order and returns nothing.
 * Between the constructions it gives an optional substring transformer package prefixes,
 * implicit-conversion names and "Impl." class prefixes, so that those fragments can later be
 * stripped from classification description text. When no transformer is given, only the keyword
 * constructions take place.
 */
package bd.nexus.eventautomaticclassification.processor

import bd.dnacomputation.score.{AcmgScoreProducer, KbRegionsProducer, OverlappingClassificationProducer}
import bd.nexus.eventautomaticclassification.api.{BasicDtEvent, DtEvent, InvalidValuedRegion, RegionListNameToValuedGenomeConverter, SampleFactorMapProducer}
import bd.nexus.eventautomaticclassification.dsl.ClassificationDescriptionStack
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.ANY_CN_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.ANY_SEQVAR_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.ANY_SNP_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.ANY_SV_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.ATTRIBUTE
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CASE
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CHR
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CHROMOSOMES_RANGE
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CHROMOSOME_RANGE
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CHR_END
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CHR_START
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CLASSIFY
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CN_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.COUNT
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.EVENT_OVERLAP
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.EVENT_SIZE
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.FUSION_MATCH
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.KbKeywords
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.OVERLAP
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.POSITION
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.REGION_OVERLAP
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.SCORE
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.SEQVAR_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.SIMILARITY
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.SIMILAR_CASES
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.SNP_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.SV_EVENT_KIND
import bd.nexus.eventautomaticclassification.dsl.spec.LongVsLongOrLongUnitValueToBooleanComparator
import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValue
import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValueCreator
import bd.nexus.eventautomaticclassification.processor.classificationtransformer.RemoveClassificationDescriptionSubstringTransformer
import legacy.bd.nexus.data.AnnotatedRegions.RegionData
import legacy.bd.cgh.model.OrganismInfo
import legacy.bd.cgh.ChromosomeRegion
import legacy.bd.cgh.ValuedGenome
import legacy.bd.cgh.ValuedRegion

/**
  * Class that instantiates all DSL keyword classes,
  * so that they are referenced.
  *
  */
class ProcessorDummyImplementation(config: ProcessorConfig) extends Processor(config) {

  /**
   * Creates all keywords for the DT event and registers their names
   * for removal from classification descriptions
   */
  override def process(implicit eventDetails: DtEvent,
              organism: OrganismInfo,
              regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
              repeatableCNVs: ValuedGenome[RegionData],
              sampleFactorMapProducer: SampleFactorMapProducer,

              allowedClassifications: Array[String],
              isPreClassification: Boolean,
              removeClassificationDescriptionSubstringTransformer: Option[RemoveClassificationDescriptionSubstringTransformer],

              overlappingClassificationProducer: OverlappingClassificationProducer,
              kbRegionsProducer: KbRegionsProducer,
              evidenceScoreFunction: Option[ChromosomeRegion => Long],
              acmgScoreProducer: AcmgScoreProducer
             ) {
    // Keywords that are built on a region take this value. A BasicDtEvent supplies its own region,
    // and any other DtEvent falls back to InvalidValuedRegion, so those keywords still get a
    // region object. Keywords that need the whole event receive eventDetails instead.
    val event: ValuedRegion[Integer] = eventDetails match {
      case e: BasicDtEvent => e.event
      case _ => InvalidValuedRegion
    }
    
    // eventType is read from eventDetails directly, so it is available even when the region fell
    // back to InvalidValuedRegion; SCORE and KbKeywords both receive it.
    val eventType = eventDetails.eventType
    
    // One condition-values stack is created per call. It is passed to every keyword except
    // CLASSIFY, and to the description stack on the next line, so they all see the same instance
    // for this event only.
    val conditionValuesStack = new ConditionValuesStack(config.conditionValuesStackConfig)
    // The description stack wraps the condition-values stack created above, so it must be built
    // after it; only CLASSIFY receives it.
    val classificationDescriptionStack = new ClassificationDescriptionStack(config.classificationDescriptionStackConfig, conditionValuesStack)

    // Each registration goes through Option.map, so it runs only when a transformer is present,
    // and the resulting Option is discarded. Taking the package of a sample object and adding "."
    // gives a fully qualified prefix, and removing that prefix turns, for example,
    // "…chromosometype.uppercaselowercase.Chr1" into "Chr1". These four lines cover the four
    // letter-case packages of chromosome names.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove(bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.uppercaselowercase.Chr1.getClass.getPackage.getName + "."))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove(bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.lowercaselowercase.chr1.getClass.getPackage.getName + "."))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove(bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.uppercaseuppercase.ChrX.getClass.getPackage.getName + "."))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove(bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.lowercaseuppercase.chrX.getClass.getPackage.getName + "."))
    // CASE lives in the keyword package imported above, so this strips
    // "bd.nexus.eventautomaticclassification.dsl.impl.keyword." and leaves bare names such as
    // "CHR" or "SCORE"; the next line removes the CASE conversion name itself.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove(CASE.getClass.getPackage.getName + "."))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CASE.callByNameToFunction0"))

    // Uses the same prefix technique for the package holding LongUnitValueCreator, followed by its
    // two conversion names for Int and Long inputs.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove(LongUnitValueCreator.getClass.getPackage.getName + "."))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("LongUnitValueCreator.intToLongUnitValueCreator"))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("LongUnitValueCreator.longToLongUnitValueCreator"))

    // The two bracketed forms differ. getSimpleName yields "[LongUnitValue]", while getName yields
    // the fully qualified
    // "[bd.nexus.eventautomaticclassification.dsl.spec.LongVsLongOrLongUnitValueToBooleanComparator]",
    // so each entry matches only text written in that exact form.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("[" + classOf[LongUnitValue].getSimpleName + "]"))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("[" + classOf[LongVsLongOrLongUnitValueToBooleanComparator].getName + "]"))
    // addSubstringToRemove accepts several substrings in one call; these two lines register both
    // the Function0 and the plain Boolean conversion names for AND and OR.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("AND.function0BooleanToObjectThatExposesANDMethod", "AND.booleanToObjectThatExposesANDMethod" ))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("OR.function0BooleanToObjectThatExposesORMethod", "OR.booleanToObjectThatExposesORMethod" ))
    
    // From here on, each keyword is constructed and then its "Impl." prefix is registered. The new
    // instance is not stored by this method, so the construction itself is the only use made of it
    // here.
    new POSITION(
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("POSITIONImpl."))
    // CHROMOSOME_RANGE, CHR_START and CHR_END take the same seven arguments in the same order.
    // These include the below-range, above-range and overlap-value exception configs and the
    // shared chromosomeRangeConfig.
    new CHROMOSOME_RANGE(
      event,
      organism,
      config.chromosomePositionBelowRangeExceptionConfig,
      config.chromosomePositionAboveRangeExceptionConfig,
      config.overlapValueExceptionConfig,
      conditionValuesStack,
      config.chromosomeRangeConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CHROMOSOME_RANGEImpl."))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("chromosomeRangeToFunction1Boolean"))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("chromosomeRangeToFunction0Boolean"))
    // The implicit conversion suffixes differ per group: groups 3, 4 and 6 list a, b, c, g, h and
    // j, while group 5 also lists d, e and f.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("implicitConversion3a", "implicitConversion3b", "implicitConversion3c", "implicitConversion3g", "implicitConversion3h", "implicitConversion3j"))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("implicitConversion4a", "implicitConversion4b", "implicitConversion4c", "implicitConversion4g", "implicitConversion4h", "implicitConversion4j"))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("implicitConversion6a", "implicitConversion6b", "implicitConversion6c", "implicitConversion6g", "implicitConversion6h", "implicitConversion6j"))
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("implicitConversion5a", "implicitConversion5b", "implicitConversion5c", "implicitConversion5d", "implicitConversion5e", "implicitConversion5f", "implicitConversion5g", "implicitConversion5h", "implicitConversion5j"))

    new CHR_START(
      event,
      organism,
      config.chromosomePositionBelowRangeExceptionConfig,
      config.chromosomePositionAboveRangeExceptionConfig,
      config.overlapValueExceptionConfig,
      conditionValuesStack,
      config.chromosomeRangeConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CHR_STARTImpl."))
    new CHR_END(
      event,
      organism,
      config.chromosomePositionBelowRangeExceptionConfig,
      config.chromosomePositionAboveRangeExceptionConfig,
      config.overlapValueExceptionConfig,
      conditionValuesStack,
      config.chromosomeRangeConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CHR_ENDImpl."))
    // The two event-kind configs are passed in different orders. CN_EVENT_KIND, ANY_CN_EVENT_KIND,
    // SEQVAR_EVENT_KIND and SV_EVENT_KIND pass cnEventKindConfig first. SNP_EVENT_KIND,
    // ANY_SNP_EVENT_KIND, ANY_SEQVAR_EVENT_KIND and ANY_SV_EVENT_KIND pass snpEventKindConfig
    // first. Check each constructor's parameter order before editing these calls.
    new CN_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.cnEventKindConfig,
      config.snpEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CN_EVENT_KINDImpl."))
    new ANY_CN_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.cnEventKindConfig,
      config.snpEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("ANY_CN_EVENT_KINDImpl."))
    new SNP_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.snpEventKindConfig,
      config.cnEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("SNP_EVENT_KINDImpl."))
    new ANY_SNP_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.snpEventKindConfig,
      config.cnEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("ANY_SNP_EVENT_KINDImpl."))

    new ANY_SEQVAR_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.snpEventKindConfig,
      config.cnEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("ANY_SEQVAR_EVENT_KINDImpl."))
    new SEQVAR_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.cnEventKindConfig,
      config.snpEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("SEQVAR_EVENT_KINDImpl."))

    new ANY_SV_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.snpEventKindConfig,
      config.cnEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("ANY_SV_EVENT_KINDImpl."))
    new SV_EVENT_KIND(
      eventDetails,
      conditionValuesStack,
      config.cnEventKindConfig,
      config.snpEventKindConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("SV_EVENT_KINDImpl."))
    // EVENT_SIZE takes the region, not eventDetails, so for a non-basic event it receives
    // InvalidValuedRegion.
    new EVENT_SIZE(
      event,
      conditionValuesStack,
      config.eventSizeConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("EVENT_SIZEImpl."))
    // CLASSIFY is the only keyword given the description stack rather than the condition-values
    // stack. It also receives the allowed classification names, the pre-classification flag and
    // the config for the not-allowed-classification exception.
    new CLASSIFY(
      allowedClassifications,
      isPreClassification,
      classificationDescriptionStack,
      config.notAllowedClassificationValueExceptionConfig
    )
    // CHR and CHROMOSOMES_RANGE share config.chrConfig, whereas the CHROMOSOME_RANGE, CHR_START
    // and CHR_END group uses chromosomeRangeConfig.
    new CHR(
      event,
      organism,
      conditionValuesStack,
      config.chrConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CHRImpl."))
    // ATTRIBUTE reads sample factors through sampleFactorMapProducer and receives separate configs
    // for an attribute that is not found and for one of the wrong type.
    new ATTRIBUTE(
      sampleFactorMapProducer,
      conditionValuesStack,
      config.attributeNotFoundExceptionConfig,
      config.badAttributeTypeExceptionConfig,
      config.attributeConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("ATTRIBUTEImpl."))
    // SCORE gathers every scoring input of this method: the event type and region, the repeatable
    // CNVs, the overlapping-classification and ACMG producers, and the optional evidence score
    // function. It also takes the exception configs named for DGV scores on SNP events, similar
    // cases outside CN events, and ACMG event types.
    new SCORE(
      eventType,
      event,
      repeatableCNVs,
      config.canNotCalculateDGVScoreForSNPEventExceptionConfig,
      config.canOnlyCalculateSimilarCasesForCNExceptionConfig,
      conditionValuesStack,
      config.scoreConfig,
      overlappingClassificationProducer,
      evidenceScoreFunction,
      acmgScoreProducer,
      config.acmgScoreEventTypeExceptionConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("SCOREImpl."))

    // KbKeywords takes both overlapConfig and similarityConfig, together with kbRegionsProducer.
    new KbKeywords (  eventType,
      event,
      conditionValuesStack,
      config.overlapConfig,
      config.similarityConfig,
      kbRegionsProducer
    )
    // foreach here and map elsewhere have the same effect for these calls, because the mapped
    // result is never used.
    removeClassificationDescriptionSubstringTransformer.foreach(_.addSubstringToRemove("KbKeywordsImpl."))

    // Among the overlap-related keywords, EVENT_OVERLAP, OVERLAP and FUSION_MATCH take the full
    // eventDetails, while REGION_OVERLAP, COUNT, SIMILARITY and SIMILAR_CASES take only the
    // region. All of them receive regionListNameToValuedGenomeConverter and the shared
    // condition-values stack.
    new EVENT_OVERLAP(
      eventDetails,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.overlapConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("EVENT_OVERLAPImpl."))
    new REGION_OVERLAP(
      event,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.overlapConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("REGION_OVERLAPImpl."))
    new OVERLAP(
      eventDetails,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.overlapConfig
    )
    // "OVERLAPImpl." also occurs inside the "EVENT_OVERLAPImpl." and "REGION_OVERLAPImpl." entries
    // registered above. What remains of the longer names depends on the order in which the
    // transformer applies its substrings, so keep that in mind when reordering these entries.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("OVERLAPImpl."))
    new COUNT(
      event,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.overlapConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("COUNTImpl."))
    // SIMILARITY and SIMILAR_CASES take the same kind of arguments but separate configs,
    // similarityConfig and similarCasesConfig, while COUNT above reuses overlapConfig.
    new SIMILARITY(
      event,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.similarityConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("SIMILARITYImpl."))
    new SIMILAR_CASES(
      event,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.similarCasesConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("SIMILARCASESImpl."))
    new CHROMOSOMES_RANGE(
      event,
      organism,
      conditionValuesStack,
      config.chrConfig
    )
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("CHROMOSOMES_RANGEImpl."))
    // This line registers three names at once after CHROMOSOMES_RANGE. The last two are the
    // function forms that complement the AND and OR conversion names registered near the top.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("isCurrentEventChromosomeTypeInChromosomeTypesRange", "toFunctionThatExposesANDMethod", "toFunctionThatExposesORMethod"))
    new FUSION_MATCH(
      eventDetails,
      regionListNameToValuedGenomeConverter,
      conditionValuesStack,
      config.fusionConfig
    )
    // FUSION_MATCH is the last keyword built, and process then returns Unit.
    removeClassificationDescriptionSubstringTransformer.map(_.addSubstringToRemove("FUSION_MATCHImpl."))

  }

}
