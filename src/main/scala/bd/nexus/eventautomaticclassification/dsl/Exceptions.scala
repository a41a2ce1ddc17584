/*
 * Defines the exceptions of the DSL. ClassificationMadeException carries a finished
 * ClassificationResult and uses its classification as the message. Each DslException subclass
 * passes its constructor arguments, in order, to its config's message pattern. A section's pattern
 * must therefore have as many format specifiers as its class takes arguments, each of a kind that
 * accepts the argument's type.
 */
package bd.nexus.eventautomaticclassification.dsl

import bd.nexus.eventautomaticclassification.dsl.impl._

/** Thrown by CLASSIFY to hand the classification to the Processor. */
class ClassificationMadeException(val classificationResult: ClassificationResult) extends RuntimeException(classificationResult.classification)

/** A DSL error; its message is the config's pattern formatted with the arguments. */
abstract class DslException(config: ExceptionConfig, args: Any*) extends RuntimeException(config.message(args: _*))

class NotAllowedClassificationValueException(config: NotAllowedClassificationValueExceptionConfig, classification: String, allowedClassifications: String)
  extends DslException(config, classification, allowedClassifications)

class ChromosomePositionBelowRangeException(config: ChromosomePositionBelowRangeExceptionConfig, chromosome: String, position: Long)
  extends DslException(config, chromosome, position)

/**
 * position is the end being checked, and length is the chromosome length it went past, so the
 * pattern receives three arguments.
 */
class ChromosomePositionAboveRangeException(config: ChromosomePositionAboveRangeExceptionConfig, chromosome: String, position: Long, length: Long)
  extends DslException(config, chromosome, position, length)

/**
 * overlap is a Double even when the out-of-range bound came in as an Int, so the pattern needs a
 * conversion that accepts a floating-point value, such as %s or %f, not %d.
 */
class OverlapValueException(config: OverlapValueExceptionConfig, overlap: Double)
  extends DslException(config, overlap)

/**
 * Formats the pattern with no arguments, so any format specifier in it has nothing to fill it.
 */
class CanNotCalculateDGVScoreForSNPEventException(config: CanNotCalculateDGVScoreForSNPEventExceptionConfig)
  extends DslException(config)

class CanOnlyCalculateSimilarCasesForCNEventException(config: CanOnlyCalculateSimilarCasesForCNEventExceptionConfig, eventType: String)
  extends DslException(config, eventType)

class AcmgScoreEventTypeException(config: AcmgScoreEventTypeExceptionConfig, eventType: String)
  extends DslException(config, eventType)

class AttributeNotFoundException(config: AttributeNotFoundExceptionConfig, name: String)
  extends DslException(config, name)

/**
 * comparedWith is the right operand of the failed comparison, so the message can show both the
 * stored value and what it was compared with.
 */
class BadAttributeTypeException(config: BadAttributeTypeExceptionConfig, name: String, value: Any, comparedWith: Any)
  extends DslException(config, name, value, comparedWith)
