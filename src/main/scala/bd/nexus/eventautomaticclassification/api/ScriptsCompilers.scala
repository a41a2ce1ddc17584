/*
 * Compiles a CompileScript request into a class, either waiting for the result or returning a
 * Future that completes with it.
 */
package bd.nexus.eventautomaticclassification.api

import bd.nexus.eventautomaticclassification.api.message.{CompileScript, CompileScriptResult}

import scala.concurrent.Future

trait BlockingScriptsCompiler {
  def compile[T](compileScript: CompileScript[T]): CompileScriptResult[T]
}

trait NonBlockingScriptsCompiler {
  def compile[T](compileScript: CompileScript[T]): Future[CompileScriptResult[T]]
}
