package bd.nexus.eventautomaticclassification.dsl

import com.typesafe.config.Config

/**
 * The companion of a config whose section key is the config class's simple name, in the style of
 * ScriptsCompilerProgressConfig: renaming the class moves the section read.
 */
abstract class ConfigCompanion[C](configClass: Class[C]) {
  final val topConfigKey: String = configClass.getSimpleName

  def fromTopKey(c: Config): C = apply(c.getConfig(topConfigKey))

  def apply(c: Config): C
}

/** The config of a keyword: the pattern of the condition value it pushes. */
class ConditionValuePatternConfig(val conditionValuePattern: String) {
  def conditionValue(args: Any*): String = conditionValuePattern.format(args: _*)
}

object ConditionValuePatternConfig {
  final val conditionValuePatternConfigKey = "conditionValuePattern"
}

abstract class ConditionValuePatternConfigCompanion[C](configClass: Class[C], create: String => C) extends ConfigCompanion[C](configClass) {
  import ConditionValuePatternConfig.conditionValuePatternConfigKey

  override def apply(c: Config): C = create(c.getString(conditionValuePatternConfigKey))
}
