package bd.nexus.eventautomaticclassification.dsl

import com.typesafe.config.Config

import scala.collection.mutable.ArrayBuffer

/**
 * The entries of the THEN, ELSE and CASE blocks the script is currently inside: each is the text of
 * the condition that opened the block, with the values its keywords computed. CLASSIFY's
 * description is built from them.
 */
class ClassificationDescriptionStack(config: ClassificationDescriptionStackConfig, conditionValuesStack: ConditionValuesStack) {
  private val entries = ArrayBuffer[String]()

  /**
   * Evaluates the condition and returns whether it holds, with the condition values its keywords
   * pushed while it was evaluated.
   */
  def evaluate(condition: () => Boolean): (Boolean, String) = {
    conditionValuesStack.clear()
    val holds = condition()
    (holds, conditionValuesStack.popAll())
  }

  /**
   * Runs the block inside an entry made of the condition text (negated for an ELSE) and the
   * condition values. The entry is removed however the block ends, CLASSIFY throwing included.
   */
  def inEntry(conditionText: String, conditionValues: String, negated: Boolean)(block: => Unit): Unit = {
    entries += config.entry(if (negated) config.negatedConditionPattern.format(conditionText) else conditionText, conditionValues)
    try block finally entries.remove(entries.size - 1)
  }

  /** The entries from the outermost block in, or the config's description when there is none. */
  def description: String = if (entries.isEmpty) config.noConditionDescription else entries.mkString(config.entrySeparator)
}

class ClassificationDescriptionStackConfig(val conditionWithValuesPattern: String,
                                           val conditionWithoutValuesPattern: String,
                                           val negatedConditionPattern: String,
                                           val entrySeparator: String,
                                           val noConditionDescription: String) {
  /** An entry: the condition with its values, or alone when its keywords pushed none. */
  def entry(conditionText: String, conditionValues: String): String =
    if (conditionValues.isEmpty) conditionWithoutValuesPattern.format(conditionText)
    else conditionWithValuesPattern.format(conditionText, conditionValues)
}

object ClassificationDescriptionStackConfig extends ConfigCompanion(classOf[ClassificationDescriptionStackConfig]) {
  final val conditionWithValuesPatternConfigKey = "conditionWithValuesPattern"

  final val conditionWithoutValuesPatternConfigKey = "conditionWithoutValuesPattern"

  final val negatedConditionPatternConfigKey = "negatedConditionPattern"

  final val entrySeparatorConfigKey = "entrySeparator"

  final val noConditionDescriptionConfigKey = "noConditionDescription"

  override def apply(c: Config): ClassificationDescriptionStackConfig =
    new ClassificationDescriptionStackConfig(c.getString(conditionWithValuesPatternConfigKey),
      c.getString(conditionWithoutValuesPatternConfigKey),
      c.getString(negatedConditionPatternConfigKey),
      c.getString(entrySeparatorConfigKey),
      c.getString(noConditionDescriptionConfigKey))
}
