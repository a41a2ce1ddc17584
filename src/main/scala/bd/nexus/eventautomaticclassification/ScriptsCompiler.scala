/*
 * An actor that turns a script compile request into a one-source request for a live compiler
 * actor, waits for that actor's answer asynchronously and sends back a typed result. The reply
 * goes to whoever sent the request, with this actor as sender, whether compilation succeeded,
 * failed or timed out. It watches the live compiler and stops itself once that compiler
 * terminates.
 */
package bd.nexus.eventautomaticclassification

import ScriptsCompiler._
import akka.actor.{Terminated, Actor, ActorRef, ActorLogging}
import scala.concurrent.duration._
import scala.util._
import scala.concurrent.ExecutionContext
import bd.nexus.eventautomaticclassification.api.message.{CompileScriptResult, CompileScript}
import akka.pattern.ask
import bd.scalalivecompiler.api.message.ProgressNotification
import bd.scriptslivecompiler.api.message.{CompileSourcesResult, CompileSources}
import bd.scriptslivecompiler.api.ScriptSource

class ScriptsCompiler[T](scriptsLiveCompiler: ActorRef, config: ScriptsCompilerConfig) extends Actor with ActorLogging {

  // Watching makes Akka deliver Terminated when the live compiler stops, and that message is
  // handled below by stopping this actor.
  context.watch(scriptsLiveCompiler)

  override def receive: Receive = {
    case compileScript: CompileScript[T] =>
      // sender is read here, while the message is being handled, because it is not reliable once
      // the future callback later runs on another thread.
      compile(compileScript, sender)
    case Terminated(deadActor) =>
      actorThatIDependOnDied(deadActor)
    case m =>
      log.warning(s"Unhandled $m send by ${sender()}")
  }

  protected def sendProgressNotification(progressListener: Option[ActorRef], progressDescription: String): Unit = {
    // With no listener, nothing is sent.
    progressListener map {
      _ ! new ProgressNotification(config.scriptsCompilerProgressConfig.moduleName, config.scriptsCompilerProgressConfig.stateName, progressDescription)
    }
  }

  protected def compile(compileScript: CompileScript[T], responseListener: ActorRef): Unit = {
    try {
      val timeout = compileScript.compilationTimeoutInMilliseconds.orElse(config.defaultCompilationTimeoutInMilliseconds).getOrElse(timeoutInMillisWhenNotSpecifiedAnywhereElse)

      compile(compileScript, responseListener, self, timeout)(context.dispatcher)
    } catch {
      // Catches exceptions thrown while the request is being set up, such as during conversion, so
      // the requester still gets a Failure instead of no answer.
      case e: Exception =>
        responseListener ! CompileScriptResult[T](Failure(e), compileScript)
    }
  }

  protected def compile(compileScript: CompileScript[T], responseListener: ActorRef, responseSender: ActorRef, timeoutInMillis: Int) (implicit executionContext: ExecutionContext): Unit = {
    sendProgressNotification(compileScript.progressListener, "received compilation request")
    log.debug("received compilation request")
    val compileSources = convertCompileScriptIntoCompileSources(compileScript)
    // The ask times out after timeoutInMillis, and its AskTimeoutException then arrives in the
    // Failure case below.
    val future = scriptsLiveCompiler.?(compileSources)(timeoutInMillis milliseconds)
    future.mapTo[CompileSourcesResult] onComplete {
      case Success(compileSourcesResult) =>
        sendProgressNotification(compileScript.progressListener, "received compilation result (success)")
        log.debug("received compilation result (success)")
        val compileScriptResult = convertCompileSourcesResultIntoCompileScriptResult(compileSourcesResult, compileScript)
        // Setting responseSender to self keeps this actor as the visible sender, because the
        // callback runs outside the actor's message handling.
        responseListener.tell(compileScriptResult, responseSender)
      case Failure(t) =>
        sendProgressNotification(compileScript.progressListener, s"received compilation result (failure, ${t.getMessage})")
        log.error(t, s"received compilation result (failure, ${t.getMessage})")
        val compileScriptResult = CompileScriptResult[T](Failure(t), compileScript)
        responseListener.tell(compileScriptResult, responseSender)
    }
  }

  protected def convertCompileScriptIntoCompileSources[T](compileScript: CompileScript[T]): CompileSources = {
    // The simple name of the script's target class, taken from its ClassTag, names both the source
    // file and the single class to create; a tag for class Rule gives Rule for both.
    val scriptFileNameWithoutExtension = compileScript.tag.runtimeClass.getSimpleName
    val scriptSource = new ScriptSource(compileScript.scriptSource, scriptFileNameWithoutExtension)
    val sources = Seq(scriptSource)
    val nameOfClassesToCreate = Seq(scriptFileNameWithoutExtension)
    // The request's own timeout is passed on, not the resolved default, so the live compiler sees
    // None when the request gave none.
    CompileSources(sources, nameOfClassesToCreate, compileScript.compilationAttachment, compileScript.cleanWorkDirectoryAfterCompilation, compileScript.compilationTimeoutInMilliseconds, compileScript.progressListener)
  }

  protected def convertCompileSourcesResultIntoCompileScriptResult[T](compileSourcesResult: CompileSourcesResult, compileScript: CompileScript[T]): CompileScriptResult[T] = {
    // Takes the first compiled class and casts it to Class[T]; a failed compilation result is
    // mapped over untouched, so it stays a failure.
    val clazz = compileSourcesResult.classes.map(_.classes(0).asInstanceOf[Class[T]])
    CompileScriptResult[T](clazz, compileScript)
  }

  protected def actorThatIDependOnDied(deadActor: ActorRef): Unit = {
    val e = new Exception(s"Actor that I depend on ($deadActor) died, I can not work any more, stopping...")
    log.error(e, "")
    // Once stopped, later requests sent to this actor go to dead letters, and their callers get no
    // reply from it.
    context.stop(self)
  }
}

object ScriptsCompiler {
  final val timeoutInMillisWhenNotSpecifiedAnywhereElse = NonBlockingScriptsCompiler.timeoutInMillisWhenNotSpecifiedAnywhereElse
}
