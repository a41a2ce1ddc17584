// Small working replacement of outside code (the scripts live compiler's api): only the members this project calls.
package bd.scriptslivecompiler.api.message

import bd.scriptslivecompiler.api.ScriptSource

import scala.util.Try

/** Asks for the Scala text of a script, a class named fileNameWithoutExtension; the reply is a
  * [[TransformScriptSourceToScalaSourceClassResult]]. */
class TransformScriptSourceToScalaSourceClass(val scriptSource: String, val fileNameWithoutExtension: String)

class TransformScriptSourceToScalaSourceClassResult(val scalaSourceClass: Try[String], val request: TransformScriptSourceToScalaSourceClass)
