/*
 * Gathers every processor setting from a Typesafe Config tree into one immutable holder. A caller
 * hands the root config to fromTopKey, which descends into this object's own block and passes it
 * to apply. apply then asks each component config to read its own sub-block from that same block,
 * and wires the results into the class by position.
 */
package bd.nexus.eventautomaticclassification.processor

import bd.nexus.eventautomaticclassification.dsl._
import bd.nexus.eventautomaticclassification.dsl.impl._
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl._
import bd.nexus.eventautomaticclassification.processor.classificationtransformer._
import com.typesafe.config.Config

object ProcessorConfig {
  /**
   * The key comes from the class's simple name, so it is "ProcessorConfig" and the configuration
   * file must use that exact block name; renaming the class silently changes the expected key.
   */
  final val topConfigKey = classOf[ProcessorConfig].getSimpleName

  /**
   * getConfig throws a Typesafe ConfigException when the key is absent or is not an object, so a
   * missing block fails here before any component is read.
   */
  def fromTopKey(c: Config): ProcessorConfig = apply(c.getConfig(topConfigKey))

  /**
   * Each component's fromTopKey gets the same block c, so their keys are siblings inside it. The
   * arguments are positional and must stay in the class's parameter order. If any single component
   * fails to load, the whole construction fails.
   */
  def apply(c: Config): ProcessorConfig =
    new ProcessorConfig(
      ClassificationDescriptionStackConfig.fromTopKey(c),
      ConditionValuesStackConfig.fromTopKey(c),
      ChromosomePositionBelowRangeExceptionConfig.fromTopKey(c),
      ChromosomePositionAboveRangeExceptionConfig.fromTopKey(c),
      OverlapValueExceptionConfig.fromTopKey(c),
      CanNotCalculateDGVScoreForSNPEventExceptionConfig.fromTopKey(c),
      CanOnlyCalculateSimilarCasesForCNEventExceptionConfig.fromTopKey(c),
      NotAllowedClassificationValueExceptionConfig.fromTopKey(c),
      AttributeNotFoundExceptionConfig.fromTopKey(c),
      BadAttributeTypeExceptionConfig
        .fromTopKey(c),
      RootClassificationResultTransformerConfig.fromTopKey(c),
      AttributeConfig.fromTopKey(c),
      ChrConfig.fromTopKey(c),
      CnEventKindConfig.fromTopKey(c),
      SnpEventKindConfig.fromTopKey(c),
      EventSizeConfig.fromTopKey(c),
      OverlapConfig.fromTopKey(c),
      FusionConfig.fromTopKey(c),
      ScoreConfig.fromTopKey(c),
      SimilarityConfig.fromTopKey(c),
      SimilarCasesConfig.fromTopKey(c),
      ChromosomeRangeConfig.fromTopKey(c),
      AcmgScoreEventTypeExceptionConfig.fromTopKey(c)
    )

}

/**
 * Only vals, built once by apply and never changed, so one instance can be handed to every part of
 * the processor.
 */
class ProcessorConfig(
    val classificationDescriptionStackConfig: ClassificationDescriptionStackConfig,
    val conditionValuesStackConfig: ConditionValuesStackConfig,
    val chromosomePositionBelowRangeExceptionConfig: ChromosomePositionBelowRangeExceptionConfig,
    val chromosomePositionAboveRangeExceptionConfig: ChromosomePositionAboveRangeExceptionConfig,
    val overlapValueExceptionConfig: OverlapValueExceptionConfig,
    val canNotCalculateDGVScoreForSNPEventExceptionConfig: CanNotCalculateDGVScoreForSNPEventExceptionConfig,
    val canOnlyCalculateSimilarCasesForCNExceptionConfig: CanOnlyCalculateSimilarCasesForCNEventExceptionConfig,
    val notAllowedClassificationValueExceptionConfig: NotAllowedClassificationValueExceptionConfig,
    val attributeNotFoundExceptionConfig: AttributeNotFoundExceptionConfig,
    val badAttributeTypeExceptionConfig: BadAttributeTypeExceptionConfig,
    val rootClassificationResultTransformerConfig: RootClassificationResultTransformerConfig,
    val attributeConfig: AttributeConfig,
    val chrConfig: ChrConfig,
    val cnEventKindConfig: CnEventKindConfig,
    val snpEventKindConfig: SnpEventKindConfig,
    val eventSizeConfig: EventSizeConfig,
    val overlapConfig: OverlapConfig,
    val fusionConfig: FusionConfig,
    val scoreConfig: ScoreConfig,
    val similarityConfig: SimilarityConfig,
    val similarCasesConfig: SimilarCasesConfig,
    val chromosomeRangeConfig: ChromosomeRangeConfig,
    val acmgScoreEventTypeExceptionConfig: AcmgScoreEventTypeExceptionConfig
)
