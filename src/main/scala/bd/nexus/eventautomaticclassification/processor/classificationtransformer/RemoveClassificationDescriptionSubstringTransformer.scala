package bd.nexus.eventautomaticclassification.processor.classificationtransformer

import bd.nexus.eventautomaticclassification.dsl.ClassificationResult

import scala.collection.mutable.ArrayBuffer

/**
 * Removes substrings from the description, in the order they were added: a substring that holds
 * another one (e.g. "EVENT_OVERLAPImpl." and "OVERLAPImpl.") must be added first.
 */
class RemoveClassificationDescriptionSubstringTransformer(substrings: Seq[String]) extends ClassificationResultTransformer {
  private val substringsToRemove = ArrayBuffer[String](substrings: _*)

  def addSubstringToRemove(s: String*): Unit = substringsToRemove ++= s

  override def transform(classificationResult: ClassificationResult): ClassificationResult =
    classificationResult.copy(description = substringsToRemove.foldLeft(classificationResult.description)(_.replace(_, "")))
}
