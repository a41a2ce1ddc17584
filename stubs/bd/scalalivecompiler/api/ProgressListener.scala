// Small working replacement of outside code (the Scala live compiler's api): an interface the caller implements.
package bd.scalalivecompiler.api

import bd.scalalivecompiler.api.message.ProgressNotification

trait ProgressListener {
  def progressNotification(notification: ProgressNotification): Unit
}
