// Small working replacement of outside code (the Scala live compiler's api): only the members this project calls.
package bd.scalalivecompiler.api.message

/** One step of a compilation, as told to a progress listener. */
case class ProgressNotification(moduleName: String, stateName: String, progressDescription: String)
