// Small working replacement of outside code (the Scala live compiler actor): only the members this project calls.
package bd.scalalivecompiler

import java.io.File

import akka.actor.{Actor, ActorRef}
import akka.pattern.ask
import akka.util.Timeout
import bd.filesystemoperations.{ReadFile, ReadFileResult}
import bd.scalalivecompiler.ScalaCompiler._
import bd.scalalivecompiler.api.message.{CompileScalaSources, CompileScalaSourcesResult}

import scala.concurrent.Future
import scala.concurrent.duration._
import scala.reflect.internal.util.BatchSourceFile
import scala.tools.nsc.{Global, Settings}
import scala.tools.nsc.reporters.StoreReporter
import scala.util.{Failure, Success, Try}

/** Compiles Scala source files, read through filesystemOperationsForReading, one request at a time. */
class ScalaCompiler(config: ScalaCompilerConfig, filesystemOperationsForReading: ActorRef) extends Actor {
  import context.dispatcher

  override def receive: Receive = {
    case request: CompileScalaSources =>
      val requester = sender()
      implicit val timeout: Timeout = Timeout(readTimeoutInMilliseconds.milliseconds)
      val texts = Future.sequence(request.sourceFilePaths.map { path =>
        (filesystemOperationsForReading ? ReadFile(path)).mapTo[ReadFileResult].flatMap(r => Future.fromTry(r.text))
      })
      // The compilation itself runs back inside the actor, so that requests are compiled one at a time.
      texts onComplete {
        case Success(t) => self ! SourcesRead(request, t, requester)
        case Failure(e) => requester ! CompileScalaSourcesResult(Failure(e), request)
      }
    case SourcesRead(request, texts, requester) =>
      requester ! CompileScalaSourcesResult(Try(compile(request, texts)), request)
  }

  protected def compile(request: CompileScalaSources, texts: Seq[String]): String = {
    val settings = new Settings(error => throw new IllegalArgumentException(error))
    settings.processArguments(config.compilerOptions.toList, processAll = true)
    settings.classpath.value = classpath
    settings.outputDirs.setSingleOutput(request.classOutputFolder)
    val reporter = new StoreReporter(settings)
    val global = new Global(settings, reporter)
    try {
      val sources = request.sourceFilePaths.zip(texts).map { case (path, text) => new BatchSourceFile(path, text) }
      new global.Run().compileSources(sources.toList)
    } finally {
      global.close()
    }
    val errors = reporter.infos.toSeq.filter(_.severity == reporter.ERROR)
    if (errors.nonEmpty) {
      throw new Exception(errors.map(e => s"${e.pos.source.file.name}:${e.pos.line}: ${e.msg}").mkString("Compilation failed:\n", "\n", ""))
    }
    request.classOutputFolder
  }
}

object ScalaCompiler {
  final val readTimeoutInMilliseconds = 60000

  private case class SourcesRead(request: CompileScalaSources, texts: Seq[String], requester: ActorRef)

  /** The folders and jars holding the Scala library, reflect and compiler, Akka, Typesafe Config and this
    * project's classes (with these stubs): the code compiled at run time is built against them. */
  lazy val classpath: String =
    Seq(classOf[Option[_]], classOf[scala.reflect.macros.blackbox.Context], classOf[Global],
      classOf[bd.nexus.eventautomaticclassification.processor.Processor], classOf[ScalaCompiler],
      classOf[akka.actor.Actor], classOf[com.typesafe.config.Config])
      .map(c => new File(c.getProtectionDomain.getCodeSource.getLocation.toURI).getPath)
      .distinct.mkString(File.pathSeparator)
}
