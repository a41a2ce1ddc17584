/*
 * Builds the Scala source text of a processor class from a rule script by filling a fixed
 * template, and returns that text wrapped in a Try. The single protected method does all the work,
 * and the trait keeps no mutable state, so calls are independent and may come in any order. The
 * template declares a Processor subclass whose process() method first builds every DSL keyword
 * instance for the current event. It then records, in the optional description transformer, the
 * package and helper-name prefixes to strip from descriptions, and finally runs the pasted script.
 * The processorClassPattern field is not read by the method shown.
 */
package bd.nexus.eventautomaticclassification.processor

import scala.util.Try
import scala.util.Success
import scala.util.Failure

/**
 * Performs this transformation by wrapping the script inside a
 * class within a process() method.
 */
trait ScriptToProcessorSourceClassTransformer {

  /**
   * Pattern of the name of the class generated for a script.
   */
  final val processorClassPattern = "%s"

  /**
   * Fills the template's two %s slots in order: the first takes fileNameWithoutExtension as the
   * class name, the second takes scriptSource. For example, "CnvRules" with the script
   * CLASSIFY("x") yields "class CnvRules(config: ...) extends ...Processor(config)" with that call
   * as the last statement of process(). format inserts its arguments literally, so a % inside the
   * script is copied unchanged. Only a % added to the template text would be read as a format
   * specifier. The file name must be a legal Scala identifier for the generated class to compile.
   */
  protected def transformPieceOfScriptIntoScalaSourceClass(scriptSource: String, fileNameWithoutExtension: String): Try[String] = {
    // The script is pasted as the last statements of process(), in the same block as the vals and
    // imports above it. It therefore sees the implicit parameters, event, eventType and every
    // keyword imported from an *Impl instance by its bare name. It runs only after all those
    // instances are built and all substrings are registered with the optional description
    // transformer. When that transformer is None, every map over it is a no-op. For that reason
    // the script must not declare its own top-level val or def named event, eventType,
    // conditionValuesStack, classificationDescriptionStack or any *Impl name, because a second
    // definition in the same block does not compile. Each "XImpl." string is a literal copy of the
    // matching val name followed by a dot, so renaming such a val without also changing its string
    // leaves that prefix unregistered. The generated class refers to ProcessorConfig and Processor
    // by fully qualified names because neither is imported in the template.
    try {

      // The script is placed inside the process() method of a Processor subclass named after the script file.
      val scriptSourceTransformedToScalaSourceClass = """
    import legacy.bd.cgh.ValuedRegion
    import legacy.bd.cgh.ValuedGenome
    import bd.nexus.eventautomaticclassification.api.{BasicDtEvent, DtEvent, InvalidValuedRegion}
    import legacy.bd.cgh.ChromosomeRegion
    import legacy.bd.nexus.data.AnnotatedRegions
    import legacy.bd.cgh.model.OrganismInfo
    import bd.dnacomputation.score.OverlappingClassificationProducer
    import bd.dnacomputation.score.KbRegionsProducer
    import bd.dnacomputation.score.AcmgScoreProducer

    import bd.nexus.eventautomaticclassification.processor.classificationtransformer.RemoveClassificationDescriptionSubstringTransformer

    import bd.nexus.eventautomaticclassification.api.{ EventType, RegionListNameToValuedGenomeConverter, SampleFactorMapProducer }
    import bd.nexus.eventautomaticclassification.dsl.{ ClassificationDescriptionStack, ConditionValuesStack }

    import bd.nexus.eventautomaticclassification.dsl.ClassificationResult
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.{
      TOTAL_ALLELIC_LOSS, AOH, NORMAL_ALLELIC_BALANCE, ALLELIC_IMBALANCE,
      HETERO_UPD_FATHER, HETERO_UPD_MOTHER, ISO_UPD_FATHER, ISO_UPD_MOTHER, HIGH_COPY_GAIN, CN_GAIN, UNCHANGED, CN_LOSS, HOMOZYGOUS_COPY_LOSS
    }
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.{ DGV, PREVIOUS_SIMILAR_CASES, EVIDENCE, ACMG_CNV }
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.{
    SNV,
    Insertion,
    Deletion,
    Inversion,
    Indel,
    Reference,
    MNV,
    Duplication,
    Complex_structural_alteration,
    Structural_alteration,
    Tandem_duplication,
    Translocation_breakend,
    Mobile_element_insertion,
    Mobile_element_deletion,
    Novel_sequence_insertion,
    Repeat_expansion,
    Copy_number_variation,
    Copy_number_loss,
    Copy_number_gain,
    Reference_no_call,
    Unknown
    }

    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.{
      Insertion,
      Deletion,
      Inverted_duplication,
      Inversion,
      Inversion_breakpoint,
      Interchr_translocation,
      Intrachr_fusion
    }

    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.uppercaselowercase.{ Chr1, Chr2, Chr3, Chr4, Chr5, Chr6, Chr7, Chr8, Chr9, Chr10, Chr11, Chr12, Chr13, Chr14, Chr15, Chr16, Chr17, Chr18, Chr19, Chr20, Chr21, Chr22, Chr23, Chr24, Chrx, Chry }
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.uppercaseuppercase.{ ChrX, ChrY }
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.lowercaselowercase.{ chr1, chr2, chr3, chr4, chr5, chr6, chr7, chr8, chr9, chr10, chr11, chr12, chr13, chr14, chr15, chr16, chr17, chr18, chr19, chr20, chr21, chr22, chr23, chr24, chrx, chry }
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.lowercaseuppercase.{ chrX, chrY }

    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.{
      ATTRIBUTE,
      CHR,
      CLASSIFY,
      EVENT_SIZE,
      CN_EVENT_KIND,
      ANY_CN_EVENT_KIND,
      SNP_EVENT_KIND,
      ANY_SNP_EVENT_KIND,
      SEQVAR_EVENT_KIND,
      ANY_SEQVAR_EVENT_KIND,
      SV_EVENT_KIND,
      ANY_SV_EVENT_KIND,
      CHR_START,
      CHR_END,
      CHROMOSOME_RANGE,
      SCORE,
      OVERLAP,
      COUNT,
      EVENT_OVERLAP,
      REGION_OVERLAP,
      SIMILARITY,
      SIMILAR_CASES,
      CHROMOSOMES_RANGE,
      POSITION,
      KbKeywords, // KB_EVENT_OVERLAP, KB_REGION_OVERLAP, KB_SIMILARITY
      FUSION_MATCH
    }

    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.IF.IF
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.{ THEN, ELSE }
    import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CASE.CASE

    class %s(config: bd.nexus.eventautomaticclassification.processor.ProcessorConfig) extends bd.nexus.eventautomaticclassification.processor.Processor(config) {

    override def process(implicit eventDetails: DtEvent,
                         organism: OrganismInfo,
                         regionListNameToValuedGenomeConverter: RegionListNameToValuedGenomeConverter,
                         repeatableCNVs: ValuedGenome[AnnotatedRegions.RegionData],
                         sampleFactorMapProducer: SampleFactorMapProducer,
                         allowedClassifications: Array[String],
                         isPreClassification: Boolean,
                         removeClassificationDescriptionSubstringTransformer: Option[RemoveClassificationDescriptionSubstringTransformer],
                         overlappingClassificationProducer: OverlappingClassificationProducer,
                         kbRegionsProducer: KbRegionsProducer,
                         evidenceScoreFunction: Option[(ChromosomeRegion) => Long],
                         acmgScoreProducer: AcmgScoreProducer
                        ): Unit = {

      // The event ValuedRegion is used for the definition of many DSL keywords,
      // but they are generally not valid for SVs. So SvDtEvent yields a
      // placeholder event region which throws a runtime exception whenever its
      // fields are accessed.
      val event: ValuedRegion[Integer] = eventDetails match {
          case basic: BasicDtEvent => basic.event
          case _ => InvalidValuedRegion
      }
      val eventType: EventType = eventDetails.eventType

      val conditionValuesStack = new ConditionValuesStack(config.conditionValuesStackConfig)
      val classificationDescriptionStack = new ClassificationDescriptionStack(config.classificationDescriptionStackConfig, conditionValuesStack) // is used inside THEN{}, ELSE{} and CASE{}{} macros

      // ---

      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove(Chr1.getClass.getPackage.getName + ".") }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove(chr1.getClass.getPackage.getName + ".") }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove(ChrX.getClass.getPackage.getName + ".") }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove(chrX.getClass.getPackage.getName + ".") }

      // ---

      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove(bd.nexus.eventautomaticclassification.dsl.impl.keyword.CASE.getClass.getPackage.getName + ".") }
      import bd.nexus.eventautomaticclassification.dsl.impl.keyword.CASE.callByNameToFunction0
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CASE.callByNameToFunction0") }

      // ---

      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove(bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValueCreator.getClass.getPackage.getName + ".") }

      import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValueCreator.{ intToLongUnitValueCreator, longToLongUnitValueCreator }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("LongUnitValueCreator.intToLongUnitValueCreator") }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("LongUnitValueCreator.longToLongUnitValueCreator") }

      // ---

      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("[" + classOf[bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValue].getSimpleName + "]") }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("[" + classOf[bd.nexus.eventautomaticclassification.dsl.spec.LongVsLongOrLongUnitValueToBooleanComparator].getName + "]") }

      // ---

      import bd.nexus.eventautomaticclassification.dsl.impl.keyword.AND.{ function0BooleanToObjectThatExposesANDMethod, booleanToObjectThatExposesANDMethod }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("AND.function0BooleanToObjectThatExposesANDMethod", "AND.booleanToObjectThatExposesANDMethod") }

      // ---

      import bd.nexus.eventautomaticclassification.dsl.impl.keyword.OR.{ function0BooleanToObjectThatExposesORMethod, booleanToObjectThatExposesORMethod }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("OR.function0BooleanToObjectThatExposesORMethod", "OR.booleanToObjectThatExposesORMethod") }

      // ---

      val POSITIONImpl = new POSITION
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("POSITIONImpl.") }
      import POSITIONImpl.POSITION

      // ---

      val CHROMOSOME_RANGEImpl = new CHROMOSOME_RANGE(event, organism, config.chromosomePositionBelowRangeExceptionConfig,
        config.chromosomePositionAboveRangeExceptionConfig, config.overlapValueExceptionConfig, conditionValuesStack, config.chromosomeRangeConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CHROMOSOME_RANGEImpl.") }
      import CHROMOSOME_RANGEImpl.CHROMOSOME_RANGE

      import CHROMOSOME_RANGEImpl.chromosomeRangeToFunction1Boolean
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("chromosomeRangeToFunction1Boolean") }
      import CHROMOSOME_RANGEImpl.chromosomeRangeToFunction0Boolean
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("chromosomeRangeToFunction0Boolean") }

      import CHROMOSOME_RANGEImpl.{ implicitConversion3a, implicitConversion3b, implicitConversion3c, implicitConversion3g, implicitConversion3h, implicitConversion3j }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("implicitConversion3a", "implicitConversion3b", "implicitConversion3c", "implicitConversion3g", "implicitConversion3h", "implicitConversion3j") }

      import CHROMOSOME_RANGEImpl.{ implicitConversion4a, implicitConversion4b, implicitConversion4c, implicitConversion4g, implicitConversion4h, implicitConversion4j }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("implicitConversion4a", "implicitConversion4b", "implicitConversion4c", "implicitConversion4g", "implicitConversion4h", "implicitConversion4j") }

      import CHROMOSOME_RANGEImpl.{ implicitConversion6a, implicitConversion6b, implicitConversion6c, implicitConversion6g, implicitConversion6h, implicitConversion6j }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("implicitConversion6a", "implicitConversion6b", "implicitConversion6c", "implicitConversion6g", "implicitConversion6h", "implicitConversion6j") }

      import CHROMOSOME_RANGEImpl.{ implicitConversion5a, implicitConversion5b, implicitConversion5c, implicitConversion5d, implicitConversion5e, implicitConversion5f, implicitConversion5g, implicitConversion5h, implicitConversion5j }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("implicitConversion5a", "implicitConversion5b", "implicitConversion5c", "implicitConversion5d", "implicitConversion5e", "implicitConversion5f", "implicitConversion5g", "implicitConversion5h", "implicitConversion5j") }

      // ---

      val CHR_STARTImpl = new CHR_START(event, organism, config.chromosomePositionBelowRangeExceptionConfig, config.chromosomePositionAboveRangeExceptionConfig,
        config.overlapValueExceptionConfig, conditionValuesStack, config.chromosomeRangeConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CHR_STARTImpl.") }
      import CHR_STARTImpl.CHR_START

      // ---

      val CHR_ENDImpl = new CHR_END(event, organism, config.chromosomePositionBelowRangeExceptionConfig, config.chromosomePositionAboveRangeExceptionConfig,
        config.overlapValueExceptionConfig, conditionValuesStack, config.chromosomeRangeConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CHR_ENDImpl.") }
      import CHR_ENDImpl.CHR_END

      // ---

      val ANY_CN_EVENT_KINDImpl = new ANY_CN_EVENT_KIND(eventDetails, conditionValuesStack, config.cnEventKindConfig, config.snpEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("ANY_CN_EVENT_KINDImpl.") }
      import ANY_CN_EVENT_KINDImpl.ANY_CN_EVENT_KIND

      // ---

      val CN_EVENT_KINDImpl = new CN_EVENT_KIND(eventDetails, conditionValuesStack, config.cnEventKindConfig, config.snpEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CN_EVENT_KINDImpl.") }
      import CN_EVENT_KINDImpl.CN_EVENT_KIND

      // ---

      val ANY_SNP_EVENT_KINDImpl = new ANY_SNP_EVENT_KIND(eventDetails, conditionValuesStack, config.snpEventKindConfig, config.cnEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("ANY_SNP_EVENT_KINDImpl.") }
      import ANY_SNP_EVENT_KINDImpl.ANY_SNP_EVENT_KIND

      // ---

      val SNP_EVENT_KINDImpl = new SNP_EVENT_KIND(eventDetails, conditionValuesStack, config.snpEventKindConfig, config.cnEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("SNP_EVENT_KINDImpl.") }
      import SNP_EVENT_KINDImpl.SNP_EVENT_KIND

      // ---

      val ANY_SEQVAR_EVENT_KINDImpl = new ANY_SEQVAR_EVENT_KIND(eventDetails, conditionValuesStack, config.snpEventKindConfig, config.cnEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("ANY_SEQVAR_EVENT_KINDImpl.") }
      import ANY_SEQVAR_EVENT_KINDImpl.ANY_SEQVAR_EVENT_KIND

      // ---

      val SEQVAR_EVENT_KINDImpl = new SEQVAR_EVENT_KIND(eventDetails, conditionValuesStack, config.cnEventKindConfig, config.snpEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("SEQVAR_EVENT_KINDImpl.") }
      import SEQVAR_EVENT_KINDImpl.SEQVAR_EVENT_KIND

      // ---

      val ANY_SV_EVENT_KINDImpl = new ANY_SV_EVENT_KIND(eventDetails, conditionValuesStack, config.snpEventKindConfig, config.cnEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("ANY_SV_EVENT_KINDImpl.") }
      import ANY_SV_EVENT_KINDImpl.ANY_SV_EVENT_KIND

      // ---

      val SV_EVENT_KINDImpl = new SV_EVENT_KIND(eventDetails, conditionValuesStack, config.cnEventKindConfig, config.snpEventKindConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("SV_EVENT_KINDImpl.") }
      import SV_EVENT_KINDImpl.SV_EVENT_KIND

      // ---

      val EVENT_SIZEImpl = new EVENT_SIZE(event, conditionValuesStack, config.eventSizeConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("EVENT_SIZEImpl.") }
      import EVENT_SIZEImpl.EVENT_SIZE

      // ---

      val CLASSIFYImpl = new CLASSIFY(allowedClassifications, isPreClassification, classificationDescriptionStack, config.notAllowedClassificationValueExceptionConfig)
      import CLASSIFYImpl.CLASSIFY

      // ---

      val CHRImpl = new CHR(event, organism, conditionValuesStack, config.chrConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CHRImpl.") }
      import CHRImpl.CHR

      // ---

      val ATTRIBUTEImpl = new ATTRIBUTE(sampleFactorMapProducer, conditionValuesStack, config.attributeNotFoundExceptionConfig, config.badAttributeTypeExceptionConfig, config.attributeConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("ATTRIBUTEImpl.") }
      import ATTRIBUTEImpl.ATTRIBUTE

      // ---

      val SCOREImpl = new SCORE(eventType, event, repeatableCNVs, config.canNotCalculateDGVScoreForSNPEventExceptionConfig,
        config.canOnlyCalculateSimilarCasesForCNExceptionConfig, conditionValuesStack, config.scoreConfig, overlappingClassificationProducer,
        evidenceScoreFunction, acmgScoreProducer, config.acmgScoreEventTypeExceptionConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("SCOREImpl.") }
      import SCOREImpl.SCORE

      // ---

      val KbKeywordsImpl = new KbKeywords(eventType, event, conditionValuesStack,
        config.overlapConfig, config.similarityConfig, kbRegionsProducer)
      removeClassificationDescriptionSubstringTransformer.foreach{_.addSubstringToRemove("KbKeywordsImpl.")}
      import KbKeywordsImpl.{KB_EVENT_OVERLAP, KB_REGION_OVERLAP, KB_SIMILARITY}

      // ---

      val EVENT_OVERLAPImpl = new EVENT_OVERLAP(eventDetails, regionListNameToValuedGenomeConverter, conditionValuesStack, config.overlapConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("EVENT_OVERLAPImpl.") }
      import EVENT_OVERLAPImpl.EVENT_OVERLAP

      // ---

      val REGION_OVERLAPImpl = new REGION_OVERLAP(event, regionListNameToValuedGenomeConverter, conditionValuesStack, config.overlapConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("REGION_OVERLAPImpl.") }
      import REGION_OVERLAPImpl.REGION_OVERLAP

      // ---

      val OVERLAPImpl = new OVERLAP(eventDetails, regionListNameToValuedGenomeConverter, conditionValuesStack, config.overlapConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("OVERLAPImpl.") }
      import OVERLAPImpl.OVERLAP

      // ---

      val COUNTImpl = new COUNT(event, regionListNameToValuedGenomeConverter, conditionValuesStack, config.overlapConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("COUNTImpl.") }
      import COUNTImpl.COUNT

      // ---

      val SIMILARITYImpl = new SIMILARITY(event, regionListNameToValuedGenomeConverter, conditionValuesStack, config.similarityConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("SIMILARITYImpl.") }
      import SIMILARITYImpl.SIMILARITY

      // ---

      val SIMILARCASESImpl = new SIMILAR_CASES(event, regionListNameToValuedGenomeConverter, conditionValuesStack, config.similarCasesConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("SIMILARCASESImpl.") }
      import SIMILARCASESImpl.SIMILAR_CASES

      // ---

      val CHROMOSOMES_RANGEImpl = new CHROMOSOMES_RANGE(event, organism, conditionValuesStack, config.chrConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("CHROMOSOMES_RANGEImpl.") }
      import CHROMOSOMES_RANGEImpl.CHROMOSOMES_RANGE

      import CHROMOSOMES_RANGEImpl.{ isCurrentEventChromosomeTypeInChromosomeTypesRange, toFunctionThatExposesANDMethod, toFunctionThatExposesORMethod }
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("isCurrentEventChromosomeTypeInChromosomeTypesRange", "toFunctionThatExposesANDMethod", "toFunctionThatExposesORMethod") }

      // ---

      val FUSION_MATCHImpl = new FUSION_MATCH(eventDetails, regionListNameToValuedGenomeConverter, conditionValuesStack, config.fusionConfig)
      removeClassificationDescriptionSubstringTransformer.map { _.addSubstringToRemove("FUSION_MATCHImpl.") }
      import FUSION_MATCHImpl.FUSION_MATCH

      // ---

      // !!! here is the place for script body !!!
      %s
    }
  }
""".format(fileNameWithoutExtension, scriptSource)

      // process() returns Unit, so the value of the script's last expression is discarded. A
      // script can only affect the result through the DSL keywords it calls, not through what it
      // evaluates to.
      Success(scriptSourceTransformedToScalaSourceClass)
    } catch {
      // Only exceptions thrown while formatting are caught here, and they are returned as Failure
      // rather than rethrown. Errors that are not subclasses of Exception still propagate. The
      // generated text is never compiled or checked in this method, so Success only means the text
      // was produced.
      case e: Exception => Failure(e)
    }
  }
  
}
