/*
 * Turns a Typesafe Config block into compiler settings: an optional default compilation timeout in
 * milliseconds and a nested progress configuration.
 */
package bd.nexus.eventautomaticclassification

import com.typesafe.config.{Config, ConfigUtils}

object ScriptsCompilerConfig {
  final val defaultCompilationTimeoutInMilliseconds: None.type = None
  /**
   * The key is the simple class name, so fromTopKey reads the block at the path
   * ScriptsCompilerConfig.
   */
  final val topConfigKey: String = classOf[ScriptsCompilerConfig].getSimpleName

  final val defaultCompilationTimeoutInMillisecondsConfigKey = "defaultCompilationTimeoutInMilliseconds"

  def fromTopKey(c: Config): ScriptsCompilerConfig = apply(c.getConfig(topConfigKey))

  def apply(c: Config): ScriptsCompilerConfig = {
    // Non-positive timeouts are ignored and fall back to the default
    val defaultCompilationTimeoutInMilliseconds = ConfigUtils.eventuallyGet[Int](c, defaultCompilationTimeoutInMillisecondsConfigKey).filter(_ > 0).orElse(this.defaultCompilationTimeoutInMilliseconds)
    // The progress settings are looked up inside this block, not from the root config.
    val scriptsCompilerProgressConfig = ScriptsCompilerProgressConfig.fromTopKey(c)

    new ScriptsCompilerConfig(defaultCompilationTimeoutInMilliseconds, scriptsCompilerProgressConfig)
  }
}
class ScriptsCompilerConfig(val defaultCompilationTimeoutInMilliseconds: Option[Int] = ScriptsCompilerConfig.defaultCompilationTimeoutInMilliseconds, val scriptsCompilerProgressConfig: ScriptsCompilerProgressConfig)
