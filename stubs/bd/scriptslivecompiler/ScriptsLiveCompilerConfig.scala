// Small working replacement of outside code (the scripts live compiler's config): only the members this project calls.
package bd.scriptslivecompiler

import com.typesafe.config.Config

class ScriptsLiveCompilerConfig(val scriptsCompilerConfig: ScriptsCompilerConfig)

object ScriptsLiveCompilerConfig {
  final val topConfigKey: String = classOf[ScriptsLiveCompilerConfig].getSimpleName

  def fromTopKey(c: Config): ScriptsLiveCompilerConfig = apply(c.getConfig(topConfigKey))

  def apply(c: Config): ScriptsLiveCompilerConfig = new ScriptsLiveCompilerConfig(ScriptsCompilerConfig.fromTopKey(c))
}
