package bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl

import bd.nexus.eventautomaticclassification.dsl.{ConditionValuePatternConfig, ConditionValuePatternConfigCompanion, ConfigCompanion}
import bd.nexus.eventautomaticclassification.dsl.ConditionValuePatternConfig.conditionValuePatternConfigKey
import com.typesafe.config.Config

import scala.collection.JavaConverters._

/** Condition value args: the attribute name, its value. */
class AttributeConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object AttributeConfig extends ConditionValuePatternConfigCompanion(classOf[AttributeConfig], new AttributeConfig(_))

/** Condition value args: the keyword, the event's chromosome name. */
class ChrConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object ChrConfig extends ConditionValuePatternConfigCompanion(classOf[ChrConfig], new ChrConfig(_))

/** Condition value args: the event size in bases. */
class EventSizeConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object EventSizeConfig extends ConditionValuePatternConfigCompanion(classOf[EventSizeConfig], new EventSizeConfig(_))

/** Condition value args: the keyword, its argument, the value. */
class OverlapConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object OverlapConfig extends ConditionValuePatternConfigCompanion(classOf[OverlapConfig], new OverlapConfig(_))

/** Condition value args: the region list name, the value. */
class FusionConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object FusionConfig extends ConditionValuePatternConfigCompanion(classOf[FusionConfig], new FusionConfig(_))

/** Condition value args: the score kind, the value. */
class ScoreConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object ScoreConfig extends ConditionValuePatternConfigCompanion(classOf[ScoreConfig], new ScoreConfig(_))

/** Condition value args: the keyword, its argument, the value. */
class SimilarityConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object SimilarityConfig extends ConditionValuePatternConfigCompanion(classOf[SimilarityConfig], new SimilarityConfig(_))

/** Condition value args: the keyword, the range, the overlap value. */
class ChromosomeRangeConfig(conditionValuePattern: String) extends ConditionValuePatternConfig(conditionValuePattern)

object ChromosomeRangeConfig extends ConditionValuePatternConfigCompanion(classOf[ChromosomeRangeConfig], new ChromosomeRangeConfig(_))

/** Condition value args: the region list name, the count. Also the minimum similarity (%) of a similar case. */
class SimilarCasesConfig(conditionValuePattern: String, val minimumSimilarity: Double) extends ConditionValuePatternConfig(conditionValuePattern)

object SimilarCasesConfig extends ConfigCompanion(classOf[SimilarCasesConfig]) {
  final val minimumSimilarityConfigKey = "minimumSimilarity"

  override def apply(c: Config): SimilarCasesConfig =
    new SimilarCasesConfig(c.getString(conditionValuePatternConfigKey), c.getDouble(minimumSimilarityConfigKey))
}

/** Condition value args: the keyword, the event's kind. Also the integer value that events of each kind carry. */
class EventKindConfig(conditionValuePattern: String, val kindValues: Map[String, Int]) extends ConditionValuePatternConfig(conditionValuePattern) {
  /** The kind whose value the event carries, if any. */
  def kindOfValue(value: Int): Option[String] = kindValues.collectFirst { case (kind, `value`) => kind }
}

abstract class EventKindConfigCompanion[C](configClass: Class[C], create: (String, Map[String, Int]) => C) extends ConfigCompanion[C](configClass) {
  final val kindValuesConfigKey = "kindValues"

  override def apply(c: Config): C = {
    val kindValues = c.getConfig(kindValuesConfigKey)
    create(c.getString(conditionValuePatternConfigKey), kindValues.root.keySet.asScala.map(k => k -> kindValues.getInt(k)).toMap)
  }
}

class CnEventKindConfig(conditionValuePattern: String, kindValues: Map[String, Int]) extends EventKindConfig(conditionValuePattern, kindValues)

object CnEventKindConfig extends EventKindConfigCompanion(classOf[CnEventKindConfig], new CnEventKindConfig(_, _))

class SnpEventKindConfig(conditionValuePattern: String, kindValues: Map[String, Int]) extends EventKindConfig(conditionValuePattern, kindValues)

object SnpEventKindConfig extends EventKindConfigCompanion(classOf[SnpEventKindConfig], new SnpEventKindConfig(_, _))
