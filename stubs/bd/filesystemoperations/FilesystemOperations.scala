// Small working replacement of outside code (the filesystem operations actor): only the members this project calls.
package bd.filesystemoperations

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import akka.actor.Actor

import scala.util.Try

/** Asks for the text of a file; the reply is a [[ReadFileResult]]. */
case class ReadFile(path: String)

case class ReadFileResult(text: Try[String], request: ReadFile)

/** Asks to delete a folder with everything inside it; the reply is a [[DeleteFolderResult]]. */
case class DeleteFolder(path: String)

case class DeleteFolderResult(deleted: Try[Unit], request: DeleteFolder)

class FilesystemOperations extends Actor {

  override def receive: Receive = {
    case request: ReadFile =>
      sender ! ReadFileResult(Try(new String(Files.readAllBytes(new File(request.path).toPath), StandardCharsets.UTF_8)), request)
    case request: DeleteFolder =>
      sender ! DeleteFolderResult(Try(delete(new File(request.path))), request)
  }

  protected def delete(file: File): Unit = {
    Option(file.listFiles).foreach(_.foreach(delete))
    Files.deleteIfExists(file.toPath)
  }
}
