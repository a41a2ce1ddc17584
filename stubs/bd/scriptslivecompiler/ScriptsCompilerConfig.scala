// Small working replacement of outside code (the scripts live compiler's config): only the members this project calls.
package bd.scriptslivecompiler

import bd.scalalivecompiler.ScalaCompilerConfig
import com.typesafe.config.Config

/** workFolder holds one fresh folder per compilation; cleanWorkDirectoryAfterCompilation is the default for
  * removing it once the classes are loaded. */
class ScriptsCompilerConfig(val workFolder: String,
                            val cleanWorkDirectoryAfterCompilation: Boolean,
                            val scalaCompilerConfig: ScalaCompilerConfig)

object ScriptsCompilerConfig {
  final val topConfigKey: String = classOf[ScriptsCompilerConfig].getSimpleName

  final val workFolderConfigKey = "workFolder"

  final val cleanWorkDirectoryAfterCompilationConfigKey = "cleanWorkDirectoryAfterCompilation"

  def fromTopKey(c: Config): ScriptsCompilerConfig = apply(c.getConfig(topConfigKey))

  def apply(c: Config): ScriptsCompilerConfig = {
    val workFolder = c.getString(workFolderConfigKey)
    val cleanWorkDirectoryAfterCompilation = c.getBoolean(cleanWorkDirectoryAfterCompilationConfigKey)
    val scalaCompilerConfig = ScalaCompilerConfig.fromTopKey(c)
    new ScriptsCompilerConfig(workFolder, cleanWorkDirectoryAfterCompilation, scalaCompilerConfig)
  }
}
