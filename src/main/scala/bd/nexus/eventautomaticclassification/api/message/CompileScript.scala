package bd.nexus.eventautomaticclassification.api.message

import akka.actor.ActorRef

import scala.reflect.ClassTag
import scala.util.Try

/** A request to compile a script into a class of type T. */
case class CompileScript[T](scriptSource: String,
                            compilationAttachment: Option[Any],
                            cleanWorkDirectoryAfterCompilation: Option[Boolean],
                            compilationTimeoutInMilliseconds: Option[Int],
                            progressListener: Option[ActorRef])(implicit val tag: ClassTag[T])

case class CompileScriptResult[T](clazz: Try[Class[T]], compileScript: CompileScript[T])
