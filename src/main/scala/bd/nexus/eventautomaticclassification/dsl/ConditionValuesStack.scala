package bd.nexus.eventautomaticclassification.dsl

import com.typesafe.config.Config

import scala.collection.mutable.ArrayBuffer

/** The values that keywords computed while a condition was evaluated, e.g. "EVENT_SIZE = 2500000". */
class ConditionValuesStack(config: ConditionValuesStackConfig) {
  private val values = ArrayBuffer[String]()

  def push(conditionValue: String): Unit = values += conditionValue

  def clear(): Unit = values.clear()

  /** The values pushed since the last call, joined with the config's separator; the stack is left empty. */
  def popAll(): String = try values.mkString(config.valueSeparator) finally values.clear()
}

class ConditionValuesStackConfig(val valueSeparator: String)

object ConditionValuesStackConfig extends ConfigCompanion(classOf[ConditionValuesStackConfig]) {
  final val valueSeparatorConfigKey = "valueSeparator"

  override def apply(c: Config): ConditionValuesStackConfig = new ConditionValuesStackConfig(c.getString(valueSeparatorConfigKey))
}
