package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.{ClassificationDescriptionStack, ClassificationMadeException, ClassificationResult, NotAllowedClassificationValueException}
import bd.nexus.eventautomaticclassification.dsl.impl.NotAllowedClassificationValueExceptionConfig

/**
 * CLASSIFY(classification) ends the script for the event: it throws the classification, with the
 * description of the blocks it is written in, to the Processor.
 */
class CLASSIFY(allowedClassifications: Array[String],
               isPreClassification: Boolean,
               classificationDescriptionStack: ClassificationDescriptionStack,
               config: NotAllowedClassificationValueExceptionConfig) {

  /** A pre-classification may give any value; otherwise the value must be an allowed one. */
  @throws[ClassificationMadeException]
  @throws[NotAllowedClassificationValueException]
  def CLASSIFY(classification: String): Unit = {
    if (!isPreClassification && !allowedClassifications.contains(classification)) {
      throw new NotAllowedClassificationValueException(config, classification, allowedClassifications.mkString(", "))
    }
    throw new ClassificationMadeException(ClassificationResult(classification, classificationDescriptionStack.description))
  }
}
