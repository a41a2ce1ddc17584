// Small working replacement of outside code (the scripts live compiler's api): only the members this project calls.
package bd.scriptslivecompiler.api.message

import scala.util.Try

/** The loaded classes, in the order of the request's nameOfClassesToCreate. */
case class CompiledClasses(classes: Seq[Class[_]])

case class CompileSourcesResult(classes: Try[CompiledClasses], request: CompileSources)
