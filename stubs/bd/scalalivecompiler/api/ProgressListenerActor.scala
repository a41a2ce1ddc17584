// Small working replacement of outside code (the Scala live compiler's api): only the members this project calls.
package bd.scalalivecompiler.api

import akka.actor.{Actor, ActorRef, ActorSystem, Props}
import bd.scalalivecompiler.api.message.ProgressNotification

/** Hands each ProgressNotification it receives to the listener. */
class ProgressListenerActor(listener: ProgressListener) extends Actor {

  override def receive: Receive = {
    case notification: ProgressNotification => listener.progressNotification(notification)
  }
}

object ProgressListenerActor {
  def apply(listener: ProgressListener, actorSystem: ActorSystem): ActorRef =
    actorSystem.actorOf(Props(new ProgressListenerActor(listener)))
}
