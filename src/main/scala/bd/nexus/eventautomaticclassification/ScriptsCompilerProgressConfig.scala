/*
 * Reads a module name and a state name from a Typesafe Config block. fromTopKey first descends
 * into the sub-block named after this class, then apply reads both string keys.
 */
package bd.nexus.eventautomaticclassification

import com.typesafe.config.Config

class ScriptsCompilerProgressConfig(val moduleName: String,
                                    val stateName: String)

object ScriptsCompilerProgressConfig {
  /**
   * This is the class's simple name, so fromTopKey expects a block keyed
   * ScriptsCompilerProgressConfig.
   */
  final val topConfigKey: String = classOf[ScriptsCompilerProgressConfig].getSimpleName
  final val moduleNameConfigKey = "moduleName"

  final val stateNameConfigKey = "stateName"

  def fromTopKey(c: Config): ScriptsCompilerProgressConfig = {
    apply(c.getConfig(topConfigKey))
  }

  /**
   * Both keys are required, and getString throws if either is missing or is not a string.
   */
  def apply(c: Config): ScriptsCompilerProgressConfig = {
    val moduleName = c.getString(moduleNameConfigKey)
    val stateName = c.getString(stateNameConfigKey)
    new ScriptsCompilerProgressConfig(moduleName, stateName)
  }
}
