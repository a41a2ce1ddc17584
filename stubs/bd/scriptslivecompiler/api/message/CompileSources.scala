// Small working replacement of outside code (the scripts live compiler's api): only the members this project calls.
package bd.scriptslivecompiler.api.message

import akka.actor.ActorRef
import bd.scriptslivecompiler.api.ScriptSource

/** Asks to compile the sources and load nameOfClassesToCreate; the reply is a [[CompileSourcesResult]]. */
case class CompileSources(sources: Seq[ScriptSource],
                          nameOfClassesToCreate: Seq[String],
                          compilationAttachment: Option[Any],
                          cleanWorkDirectoryAfterCompilation: Option[Boolean],
                          compilationTimeoutInMilliseconds: Option[Int],
                          progressListener: Option[ActorRef])
