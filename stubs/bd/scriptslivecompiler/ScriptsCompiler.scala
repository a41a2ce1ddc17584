// Small working replacement of outside code (the scripts live compiler actor): only the members this project calls.
package bd.scriptslivecompiler

import java.io.File
import java.net.URLClassLoader
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path, Paths}

import akka.actor.{Actor, ActorRef}
import akka.pattern.ask
import akka.util.Timeout
import bd.filesystemoperations.{DeleteFolder, DeleteFolderResult}
import bd.scalalivecompiler.api.message.{CompileScalaSources, CompileScalaSourcesResult, ProgressNotification}
import bd.scriptslivecompiler.api.ScriptSource
import bd.scriptslivecompiler.api.message._

import scala.concurrent.Future
import scala.concurrent.duration._

/** On CompileSources: asks the transformer for the Scala text of each script, writes the texts to a fresh folder
  * under the work folder, asks the Scala compiler, loads the classes and replies a CompileSourcesResult. Any
  * failure becomes a Failure in the reply. */
class ScriptsCompiler(config: ScriptsCompilerConfig,
                      scalaLiveCompiler: ActorRef,
                      scriptToScalaClassTransformer: ActorRef,
                      filesystemOperationsForReading: ActorRef) extends Actor {
  import context.dispatcher

  override def receive: Receive = {
    case request: CompileSources => compile(request, sender())
  }

  protected def compile(request: CompileSources, requester: ActorRef): Unit = {
    implicit val timeout: Timeout = Timeout(request.compilationTimeoutInMilliseconds.getOrElse(Int.MaxValue).milliseconds)
    val clean = request.cleanWorkDirectoryAfterCompilation.getOrElse(config.cleanWorkDirectoryAfterCompilation)
    val result = for {
      folder <- Future(Files.createTempDirectory(Files.createDirectories(Paths.get(config.workFolder)), "compilation-"))
      classes <- compileIn(folder, request).transformWith { r =>
        if (clean) {
          notify(request, s"removing $folder")
          (filesystemOperationsForReading ? DeleteFolder(folder.toString)).mapTo[DeleteFolderResult].transform(_ => r)
        } else {
          Future.fromTry(r)
        }
      }
    } yield classes
    result onComplete { r =>
      notify(request, if (r.isSuccess) "compilation done" else s"compilation failed (${r.failed.get.getMessage})")
      requester ! CompileSourcesResult(r, request)
    }
  }

  protected def compileIn(folder: Path, request: CompileSources)(implicit timeout: Timeout): Future[CompiledClasses] = {
    val classesFolder = Files.createDirectories(folder.resolve("classes"))
    notify(request, "transforming scripts into Scala sources")
    for {
      texts <- Future.sequence(request.sources.map(transform))
      files = request.sources.zip(texts).map { case (source, text) => write(folder.resolve(source.filePathWithoutExtension + ".scala"), text) }
      _ = notify(request, s"compiling Scala sources in $folder")
      compiled <- (scalaLiveCompiler ? CompileScalaSources(files, classesFolder.toString)).mapTo[CompileScalaSourcesResult]
      _ <- Future.fromTry(compiled.compiled)
      _ = notify(request, "loading classes")
    } yield load(classesFolder, request.nameOfClassesToCreate)
  }

  protected def transform(source: ScriptSource)(implicit timeout: Timeout): Future[String] = {
    val fileNameWithoutExtension = Paths.get(source.filePathWithoutExtension).getFileName.toString
    (scriptToScalaClassTransformer ? new TransformScriptSourceToScalaSourceClass(source.source, fileNameWithoutExtension))
      .mapTo[TransformScriptSourceToScalaSourceClassResult].flatMap(r => Future.fromTry(r.scalaSourceClass))
  }

  protected def write(file: Path, text: String): String = {
    Files.createDirectories(file.getParent)
    Files.write(file, text.getBytes(StandardCharsets.UTF_8)).toString
  }

  /** Every compiled class is loaded first, so that the classes keep working once the folder is removed. */
  protected def load(classesFolder: Path, nameOfClassesToCreate: Seq[String]): CompiledClasses = {
    val classLoader = new URLClassLoader(Array(classesFolder.toUri.toURL), getClass.getClassLoader)
    classNames(classesFolder.toFile, "").foreach(Class.forName(_, false, classLoader))
    CompiledClasses(nameOfClassesToCreate.map(classLoader.loadClass))
  }

  protected def classNames(folder: File, packagePrefix: String): Seq[String] =
    folder.listFiles.toSeq.flatMap { f =>
      if (f.isDirectory) classNames(f, packagePrefix + f.getName + ".")
      else if (f.getName.endsWith(".class")) Seq(packagePrefix + f.getName.stripSuffix(".class"))
      else Nil
    }

  protected def notify(request: CompileSources, progressDescription: String): Unit =
    request.progressListener.foreach(_ ! ProgressNotification(ScriptsCompiler.moduleName, ScriptsCompiler.stateName, progressDescription))
}

object ScriptsCompiler {
  final val moduleName = "ScriptsLiveCompiler"
  final val stateName = "compiling"
}
