/*
 * Keeps one lazily built InnerNexusProcessorCompiler and tears it down after a period with no
 * compilations. Each compile counts itself in under synchronizationObject and cancels the idle
 * timer. When the count returns to zero, the timer is scheduled on the inner compiler's actor
 * system, and firing it closes the inner compiler. The next compile then asks the factory for
 * fresh defaults, so closing never makes the instance unusable.
 */
package bd.nexus.eventautomaticclassification.integration

import java.io.Closeable

import akka.actor.{ActorSystem, Cancellable}
import bd.nexus.eventautomaticclassification.api.message.CompileScript
import bd.nexus.eventautomaticclassification.processor.Processor
import bd.scalalivecompiler.api.{ProgressListener, ProgressListenerActor}

object NexusProcessorCompiler {
  /**
   * Guarded by the companion object's lock in getSharedInstance; once it is set, later factories
   * passed there are ignored.
   */
  var sharedNexusProcessorCompiler: Option[NexusProcessorCompiler] = None

  def createNewInstance(nexusIntegrationDefaultsFactory: () => NexusIntegrationDefaults): NexusProcessorCompiler = {
    new NexusProcessorCompiler(nexusIntegrationDefaultsFactory)
  }

  def getSharedInstance(nexusIntegrationDefaultsFactory: () => NexusIntegrationDefaults): NexusProcessorCompiler = {
    synchronized {
      sharedNexusProcessorCompiler match {
        case Some(c) => c
        case _ =>
          val npc = new NexusProcessorCompiler(nexusIntegrationDefaultsFactory)
          sharedNexusProcessorCompiler = Some(npc)
          npc
      }
    }
  }
}

class NexusProcessorCompiler(nexusIntegrationDefaultsFactory: () => NexusIntegrationDefaults) extends Closeable {
  /**
   * Lock for the timer, the inner compiler and the compile counter; the timer callback takes it
   * too.
   */
  val synchronizationObject = new Object

  var shutdownTimer: Option[Cancellable] = None

  var innerNexusProcessorCompiler: Option[InnerNexusProcessorCompiler] = None

  /**
   * Counts compile calls that have passed their increment but not yet their finally block; the
   * timer is armed only when this drops to zero.
   */
  var compilationsInProgress = 0

  def compile(scriptSource: String,
              compilationAttachment: Option[Any] = None,
              cleanWorkDirectoryAfterCompilation: Option[Boolean] = None,
              compilationTimeoutInMilliseconds: Option[Int] = None,
              progressListener: Option[ProgressListener] = None): NexusProcessor = {
    val progressListenerActor =
      // Wrapping the listener here can build the inner compiler, and its actor system, before the
      // counter is raised.
      progressListener.map(ProgressListenerActor(_, getInnerNexusProcessorCompiler.nexusIntegrationDefaults.actorSystem))
    val compileScript = CompileScript[Processor](scriptSource, compilationAttachment,
      cleanWorkDirectoryAfterCompilation, compilationTimeoutInMilliseconds,
      progressListenerActor)
    compile(compileScript)
  }

  /**
   * The timer is cancelled first, under the lock, so an idle close cannot fire during a compile.
   * The finally block of the last compile still in progress re-arms it, even when compilation
   * throws.
   */
  def compile(compileScript: CompileScript[Processor]): NexusProcessor = {
    try {
      synchronizationObject.synchronized {
        compilationsInProgress += 1
        cancelTimer()
      }

      getInnerNexusProcessorCompiler.compile(compileScript)
    } finally synchronizationObject.synchronized {
      compilationsInProgress -= 1
      if (compilationsInProgress == 0)
        resetTimer(getInnerNexusProcessorCompiler.nexusIntegrationDefaults.actorSystem,
          getInnerNexusProcessorCompiler.nexusIntegrationDefaults.inactivityShutdownTimeoutInSeconds)
    }
  }

  def getInnerNexusProcessorCompiler: InnerNexusProcessorCompiler = {
    synchronizationObject.synchronized {
      innerNexusProcessorCompiler match {
        case Some(c) => c
        case _ =>
          // With nothing to close, this only cancels any pending timer before new defaults are
          // made.
          close()
          val nexusIntegrationDefaults = nexusIntegrationDefaultsFactory()
          val inpc = new InnerNexusProcessorCompiler(nexusIntegrationDefaults)
          innerNexusProcessorCompiler = Some(inpc)
          inpc
      }
    }
  }

  protected def cancelTimer(): Unit = {
    shutdownTimer.map(_.cancel())
    shutdownTimer = None
  }

  protected def resetTimer(actorSystem: ActorSystem,
                           inactivityShutdownTimeoutInSeconds: Option[Int]): Unit = {
    import scala.concurrent.duration._
    cancelTimer()

    // An absent timeout leaves no timer, so the inner compiler then stays open until close is
    // called.
    shutdownTimer = inactivityShutdownTimeoutInSeconds match {
      case Some(seconds) =>
        val cancellable: Cancellable =
          actorSystem.scheduler.scheduleOnce(seconds seconds) {
            // A timer already firing when a compile began cannot be cancelled, so it checks again.
            synchronizationObject.synchronized(if (compilationsInProgress == 0) close())
          }(actorSystem.dispatcher)
        Some(cancellable)
      case _ => None
    }
  }

  override def close(): Unit = synchronizationObject.synchronized {
    cancelTimer()

    // Closing the inner compiler closes its defaults; the field is cleared so the next
    // getInnerNexusProcessorCompiler call rebuilds it.
    innerNexusProcessorCompiler.map(_.close())
    innerNexusProcessorCompiler = None
  }
}
