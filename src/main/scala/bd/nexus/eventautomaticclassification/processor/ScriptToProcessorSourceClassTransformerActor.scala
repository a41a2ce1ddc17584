/*
 * Actor that turns the script source in each transform request into a Scala source class using the
 * mixed-in transformer, then replies to the sender with that class and the original request; any
 * other message is only logged.
 */
package bd.nexus.eventautomaticclassification.processor

import akka.actor.{ActorLogging, Actor}
import bd.scriptslivecompiler.api.message.{TransformScriptSourceToScalaSourceClassResult, TransformScriptSourceToScalaSourceClass}

class ScriptToProcessorSourceClassTransformerActor extends Actor with ActorLogging with ScriptToProcessorSourceClassTransformer {

  override def receive: PartialFunction[Any, Unit] = {
    case transformScriptSourceToScalaSourceClass: TransformScriptSourceToScalaSourceClass =>
      val scalaSourceClass = transformPieceOfScriptIntoScalaSourceClass(transformScriptSourceToScalaSourceClass.scriptSource, transformScriptSourceToScalaSourceClass.fileNameWithoutExtension)
      // Sending the request back with the result lets the sender tell which request this reply
      // answers.
      sender ! new TransformScriptSourceToScalaSourceClassResult(scalaSourceClass, transformScriptSourceToScalaSourceClass)
    // Other messages get no reply, so a caller waiting on an ask would time out.
    case x =>
      log.warning(s"Unhandled $x send by ${sender()}")
  }
}
