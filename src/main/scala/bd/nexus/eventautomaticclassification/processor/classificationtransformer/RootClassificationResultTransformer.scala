package bd.nexus.eventautomaticclassification.processor.classificationtransformer

import bd.nexus.eventautomaticclassification.dsl.{ClassificationResult, ConfigCompanion}
import com.typesafe.config.Config

import scala.collection.JavaConverters._

/**
 * Applies the transformers of its own copy of the config, in order, so that the transformers
 * prepended for one Processor call do not stay on the shared config.
 */
class RootClassificationResultTransformer(sharedConfig: RootClassificationResultTransformerConfig) extends ClassificationResultTransformer {
  val config: RootClassificationResultTransformerConfig = sharedConfig.copy()

  override def transform(classificationResult: ClassificationResult): ClassificationResult =
    config.transformers.foldLeft(classificationResult)((result, transformer) => transformer.transform(result))
}

class RootClassificationResultTransformerConfig(private var transformerList: List[ClassificationResultTransformer]) {
  def transformers: List[ClassificationResultTransformer] = transformerList

  /** The transformer runs before those already here. */
  def prependTransformer(transformer: ClassificationResultTransformer): Unit = transformerList = transformer :: transformerList

  /** A config with the same transformers, to which prepending leaves this one as it is. */
  def copy(): RootClassificationResultTransformerConfig = new RootClassificationResultTransformerConfig(transformerList)
}

object RootClassificationResultTransformerConfig extends ConfigCompanion(classOf[RootClassificationResultTransformerConfig]) {
  final val descriptionSubstringsToRemoveConfigKey = "descriptionSubstringsToRemove"

  override def apply(c: Config): RootClassificationResultTransformerConfig =
    new RootClassificationResultTransformerConfig(List(
      new RemoveClassificationDescriptionSubstringTransformer(c.getStringList(descriptionSubstringsToRemoveConfigKey).asScala)))
}
