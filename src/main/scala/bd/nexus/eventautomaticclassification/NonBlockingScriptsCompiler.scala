/*
 * Sends each compile request to a compiler actor with the ask pattern and returns the reply as a
 * typed future; closing stops that actor.
 */
package bd.nexus.eventautomaticclassification

import NonBlockingScriptsCompiler._
import java.io.Closeable
import akka.actor.{ActorRef, PoisonPill}
import scala.concurrent.duration._
import scala.concurrent.Future
import bd.nexus.eventautomaticclassification.api.message.{CompileScriptResult, CompileScript}
import akka.pattern.ask

class NonBlockingScriptsCompiler(val scriptsCompiler: ActorRef,
                                 val defaultCompilationTimeoutInMilliseconds: Option[Int]) extends api.NonBlockingScriptsCompiler with Closeable {

  override def compile[T](compileScript: CompileScript[T]): Future[CompileScriptResult[T]] = {
    // The request's timeout wins, then the constructor default, then Int.MaxValue: None with
    // default Some(3000) gives 3000 ms, and both None give about 24.8 days.
    val timeout = compileScript.compilationTimeoutInMilliseconds.orElse(defaultCompilationTimeoutInMilliseconds).getOrElse(timeoutInMillisWhenNotSpecifiedAnywhereElse)
    val future = scriptsCompiler.?(compileScript)(timeout milliseconds)
    future.mapTo[CompileScriptResult[T]]
  }

  override def close(): Unit = {
    scriptsCompiler ! PoisonPill
  }
}

object NonBlockingScriptsCompiler {
  final val timeoutInMillisWhenNotSpecifiedAnywhereElse: Int = Int.MaxValue
}
