/*
 * Holds the message configs for the DSL exceptions. Each config class keeps a format pattern. Its
 * companion reads that pattern from the key messagePattern inside the section named after the
 * class's simple name, reached through ConfigCompanion.fromTopKey. An exception hands its
 * arguments to message, which formats the pattern with them in order. The argument list in each
 * class's comment is therefore what its section's pattern must be written for.
 */
package bd.nexus.eventautomaticclassification.dsl.impl

import bd.nexus.eventautomaticclassification.dsl.ConfigCompanion
import com.typesafe.config.Config

/** The config of a DSL exception: the pattern of its message. */
class ExceptionConfig(val messagePattern: String) {
  /**
   * String.format semantics apply: a specifier with no matching argument throws
   * MissingFormatArgumentException, while surplus arguments are ignored.
   */
  def message(args: Any*): String = messagePattern.format(args: _*)
}

/**
 * create turns the pattern read into the config class. Each companion below passes its own class
 * and its own constructor, so the section read and the type built stay paired.
 */
abstract class ExceptionConfigCompanion[C](configClass: Class[C], create: String => C) extends ConfigCompanion[C](configClass) {
  final val messagePatternConfigKey = "messagePattern"

  /**
   * c is already the class's own section, not the root config; a missing key makes Typesafe's
   * getString throw ConfigException.Missing.
   */
  override def apply(c: Config): C = create(c.getString(messagePatternConfigKey))
}

/** Args: the classification, the allowed classifications. */
class NotAllowedClassificationValueExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

/**
 * Read from the section NotAllowedClassificationValueExceptionConfig; the other companions below
 * follow the same naming pattern.
 */
object NotAllowedClassificationValueExceptionConfig extends ExceptionConfigCompanion(classOf[NotAllowedClassificationValueExceptionConfig], new NotAllowedClassificationValueExceptionConfig(_))

/** Args: the chromosome, the position. */
class ChromosomePositionBelowRangeExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object ChromosomePositionBelowRangeExceptionConfig extends ExceptionConfigCompanion(classOf[ChromosomePositionBelowRangeExceptionConfig], new ChromosomePositionBelowRangeExceptionConfig(_))

/** Args: the chromosome, the position, the chromosome's length. */
class ChromosomePositionAboveRangeExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object ChromosomePositionAboveRangeExceptionConfig extends ExceptionConfigCompanion(classOf[ChromosomePositionAboveRangeExceptionConfig], new ChromosomePositionAboveRangeExceptionConfig(_))

/** Args: the overlap value. */
class OverlapValueExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object OverlapValueExceptionConfig extends ExceptionConfigCompanion(classOf[OverlapValueExceptionConfig], new OverlapValueExceptionConfig(_))

/** No args. */
class CanNotCalculateDGVScoreForSNPEventExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object CanNotCalculateDGVScoreForSNPEventExceptionConfig extends ExceptionConfigCompanion(classOf[CanNotCalculateDGVScoreForSNPEventExceptionConfig], new CanNotCalculateDGVScoreForSNPEventExceptionConfig(_))

/** Args: the event type. */
class CanOnlyCalculateSimilarCasesForCNEventExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object CanOnlyCalculateSimilarCasesForCNEventExceptionConfig extends ExceptionConfigCompanion(classOf[CanOnlyCalculateSimilarCasesForCNEventExceptionConfig], new CanOnlyCalculateSimilarCasesForCNEventExceptionConfig(_))

/** Args: the event type. */
class AcmgScoreEventTypeExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object AcmgScoreEventTypeExceptionConfig extends ExceptionConfigCompanion(classOf[AcmgScoreEventTypeExceptionConfig], new AcmgScoreEventTypeExceptionConfig(_))

/** Args: the attribute name. */
class AttributeNotFoundExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object AttributeNotFoundExceptionConfig extends ExceptionConfigCompanion(classOf[AttributeNotFoundExceptionConfig], new AttributeNotFoundExceptionConfig(_))

/** Args: the attribute name, its value, the value it was compared with. */
class BadAttributeTypeExceptionConfig(messagePattern: String) extends ExceptionConfig(messagePattern)

object BadAttributeTypeExceptionConfig extends ExceptionConfigCompanion(classOf[BadAttributeTypeExceptionConfig], new BadAttributeTypeExceptionConfig(_))
