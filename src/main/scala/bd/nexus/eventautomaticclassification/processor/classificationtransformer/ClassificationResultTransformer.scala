package bd.nexus.eventautomaticclassification.processor.classificationtransformer

import bd.nexus.eventautomaticclassification.dsl.ClassificationResult

/** Turns a classification result into the one handed to the caller. */
trait ClassificationResultTransformer {
  def transform(classificationResult: ClassificationResult): ClassificationResult
}
