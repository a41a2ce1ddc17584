/*
 * Wraps the asynchronous compiler so callers get a compilation result directly: it starts the same
 * request, then blocks the calling thread until the reply arrives or the timeout runs out, and
 * closing it closes the wrapped compiler.
 */
package bd.nexus.eventautomaticclassification

import BlockingScriptsCompiler._
import java.io.Closeable
import scala.concurrent.duration._
import scala.concurrent.Await
import bd.nexus.eventautomaticclassification.api.message.{CompileScriptResult, CompileScript}

class BlockingScriptsCompiler(nonBlockingScriptsCompiler: NonBlockingScriptsCompiler) extends api.BlockingScriptsCompiler with Closeable {
  override def compile[T](compileScript: CompileScript[T]): CompileScriptResult[T] = {
    val future = nonBlockingScriptsCompiler.compile(compileScript)
    // Same precedence as the wrapped compiler, so the ask and this wait share one limit;
    // Await.result rethrows the future's failure or throws a TimeoutException.
    val timeout = compileScript.compilationTimeoutInMilliseconds.orElse(nonBlockingScriptsCompiler.defaultCompilationTimeoutInMilliseconds).getOrElse(timeoutInMillisWhenNotSpecifiedAnywhereElse)
    Await.result(future, timeout milliseconds)
  }

  override def close(): Unit = {
    nonBlockingScriptsCompiler.close()
  }
}

object BlockingScriptsCompiler {
  final val timeoutInMillisWhenNotSpecifiedAnywhereElse = NonBlockingScriptsCompiler.timeoutInMillisWhenNotSpecifiedAnywhereElse
}
