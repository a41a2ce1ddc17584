// Small working replacement of outside code (the Scala live compiler's config): only the members this project calls.
package bd.scalalivecompiler

import com.typesafe.config.Config

import scala.collection.JavaConverters._

/** compilerOptions are passed to the compiler as written on its command line, e.g. "-deprecation". */
class ScalaCompilerConfig(val compilerOptions: Seq[String])

object ScalaCompilerConfig {
  final val topConfigKey: String = classOf[ScalaCompilerConfig].getSimpleName

  final val compilerOptionsConfigKey = "compilerOptions"

  def fromTopKey(c: Config): ScalaCompilerConfig = apply(c.getConfig(topConfigKey))

  def apply(c: Config): ScalaCompilerConfig = {
    val compilerOptions = c.getStringList(compilerOptionsConfigKey).asScala.toList
    new ScalaCompilerConfig(compilerOptions)
  }
}
