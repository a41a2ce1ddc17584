// Small working replacement of outside code (the Scala live compiler's api): only the members this project calls.
package bd.scalalivecompiler.api.message

import scala.util.Try

/** Asks to compile the Scala source files into classOutputFolder; the reply is a [[CompileScalaSourcesResult]]. */
case class CompileScalaSources(sourceFilePaths: Seq[String], classOutputFolder: String)

/** compiled holds classOutputFolder, or a failure carrying the compiler's error messages. */
case class CompileScalaSourcesResult(compiled: Try[String], request: CompileScalaSources)
