package bd.nexus.eventautomaticclassification.integration

import java.io.Closeable
import java.util.concurrent.atomic.AtomicLong

import akka.actor.{ActorRef, ActorSystem, PoisonPill, Props}
import bd.filesystemoperations.FilesystemOperations
import bd.nexus.eventautomaticclassification.processor.{Processor, ProcessorConfig, ScriptToProcessorSourceClassTransformerActor}
import bd.nexus.eventautomaticclassification.{BlockingScriptsCompiler, NonBlockingScriptsCompiler, ScriptsCompiler, ScriptsCompilerConfig}
import bd.scalalivecompiler.{ScalaCompiler, ScalaCompilerConfig}
import bd.scriptslivecompiler.{ScriptsCompiler => ScriptsLiveCompiler, ScriptsLiveCompilerConfig}
import com.typesafe.config.{Config, ConfigFactory}

import scala.util.Try

/** The result of instantiating all the components needed to run this system from a single
  * configuration point.
  *
  **/
class NexusIntegrationDefaults(val actorSystem: ActorSystem,
                               val filesystemOperationsForReading: ActorRef,
                               val scalaLiveCompiler: ActorRef,
                               val scriptToScalaClassTransformer: ActorRef,
                               val scriptsLiveCompiler: ActorRef,
                               val scriptsCompiler: ActorRef,
                               val nonBlockingScriptsCompiler: NonBlockingScriptsCompiler,
                               val blockingScriptsCompiler: BlockingScriptsCompiler,
                               val processorConfig: ProcessorConfig,
                               val inactivityShutdownTimeoutInSeconds: Option[Int]) extends Closeable {

  /** Closes all the components and shuts down the actor system. */
  override def close(): Unit = {
    // Each step is wrapped in Try so a failure in one still lets the rest run. The wrappers are
    // closed first because the blocking compiler sits on top of the non-blocking one, which in
    // turn sends to the scriptsCompiler actor.
    Try(blockingScriptsCompiler.close())
    Try(nonBlockingScriptsCompiler.close())
    Try(scriptsCompiler ! PoisonPill)
    Try(scriptsLiveCompiler ! PoisonPill)
    Try(scalaLiveCompiler ! PoisonPill)
    Try(filesystemOperationsForReading ! PoisonPill)
    Try(scriptToScalaClassTransformer ! PoisonPill)
    // The actor system goes last, after every actor has been sent its PoisonPill.
    Try(actorSystem.shutdown())
    ()
  }
}

/** Factory for [[bd.nexus.eventautomaticclassification.integration.NexusIntegrationDefaults]] instances. */
object NexusIntegrationDefaults {
  /** Assigns an unique number to each actor system that defaults instantiates. */
  val actorSystemNumber = new AtomicLong(0L)

  /** Creates the defaults for this system from the default configuration. */
  def apply: NexusIntegrationDefaults = apply()

  /** Creates the defaults for this system from the configuration available from the class loader.
    *
    * @param classLoader the class loader from which the configFile will be loaded. Defaults to the loader that was
    *                    used to load this class.
    * @return a new instance of the defaults.
    */
  def apply(classLoader: ClassLoader = getClass.getClassLoader): NexusIntegrationDefaults = {
    // The same loaded config feeds both Akka and NexusIntegrationConfig, read through the given
    // class loader.
    val config = ConfigFactory.load(classLoader)
    val nexusIntegrationConfig = NexusIntegrationConfig.fromTopKey(config)
    apply(config, nexusIntegrationConfig, classLoader)
  }

  /** Creates the defaults for this system from the given configurations.
    *
    * @param akkaConfig              The configuration that will be used to create the Actor system.
    * @param nexusIntegrationConfig  the configuration containing [[bd.nexus.eventautomaticclassification.integration.NexusIntegrationConfig]].
    * @param classLoader             the class loader used by the actor system.
    * @return a new instance of the defaults.
    */
  def apply(akkaConfig: Config,
            nexusIntegrationConfig: NexusIntegrationConfig,
            classLoader: ClassLoader): NexusIntegrationDefaults = {
    // These start as null so the catch below can undo exactly the components created before the
    // failure. Calling a method on one still null throws inside its Try and is ignored.
    var actorSystem: ActorSystem = null
    var filesystemOperationsForReading: ActorRef = null
    var scalaLiveCompiler: ActorRef = null
    var scriptToScalaClassTransformer: ActorRef = null
    var scriptsLiveCompiler: ActorRef = null
    var scriptsCompiler: ActorRef = null
    var nonBlockingScriptsCompiler: NonBlockingScriptsCompiler = null
    var blockingScriptsCompiler: BlockingScriptsCompiler = null

    try {
      if (nexusIntegrationConfig.logConfigurationToConsole) {
        // This prints the whole resolved configuration, including every key from the loaded files.
        println(akkaConfig.root.render)
      }

      // The creation order follows the dependencies. Each actor gets the ActorRefs of the ones
      // built before it, so moving a step up breaks its constructor arguments.
      actorSystem = createActorSystem(akkaConfig, nexusIntegrationConfig.actorSystemNamePattern, classLoader)

      filesystemOperationsForReading =
        // Actor names must be unique within one actor system, so these fixed names allow only one
        // instance of each per system.
        actorSystem.actorOf(
          Props[FilesystemOperations],
          s"${classOf[FilesystemOperations].getSimpleName}-ForReading")

      scalaLiveCompiler = createScalaLiveCompilerActor(
        actorSystem,
        nexusIntegrationConfig.scriptsLiveCompilerConfig.scriptsCompilerConfig.scalaCompilerConfig,
        filesystemOperationsForReading)

      scriptToScalaClassTransformer =
        actorSystem.actorOf(
          Props[ScriptToProcessorSourceClassTransformerActor],
          classOf[ScriptToProcessorSourceClassTransformerActor].getSimpleName)

      scriptsLiveCompiler = createScriptsLiveCompiler(
        actorSystem,
        nexusIntegrationConfig.scriptsLiveCompilerConfig,
        scalaLiveCompiler,
        scriptToScalaClassTransformer,
        filesystemOperationsForReading)

      scriptsCompiler = createScriptsCompiler(
        actorSystem,
        scriptsLiveCompiler,
        nexusIntegrationConfig.scriptsCompilerConfig)

      nonBlockingScriptsCompiler = new NonBlockingScriptsCompiler(
        scriptsCompiler,
        nexusIntegrationConfig.scriptsCompilerConfig.defaultCompilationTimeoutInMilliseconds)

      // The blocking compiler only wraps the non-blocking one, so it must be created after it.
      blockingScriptsCompiler = new BlockingScriptsCompiler(nonBlockingScriptsCompiler)

      new NexusIntegrationDefaults(
        actorSystem,
        filesystemOperationsForReading,
        scalaLiveCompiler,
        scriptToScalaClassTransformer,
        scriptsLiveCompiler,
        scriptsCompiler,
        nonBlockingScriptsCompiler,
        blockingScriptsCompiler,
        nexusIntegrationConfig.processorConfig,
        nexusIntegrationConfig.inactivityShutdownTimeoutInSeconds)
    }
    catch {
      // Only Exception is caught. Fatal errors skip this cleanup. After teardown the original
      // exception is rethrown unchanged.
      case e: Exception =>
        Try(blockingScriptsCompiler.close())
        Try(nonBlockingScriptsCompiler.close())
        Try(scriptsCompiler ! PoisonPill)
        Try(scriptsLiveCompiler ! PoisonPill)
        Try(scalaLiveCompiler ! PoisonPill)
        Try(filesystemOperationsForReading ! PoisonPill)
        Try(scriptToScalaClassTransformer ! PoisonPill)
        Try(actorSystem.shutdown())

        throw e
    }
  }

  /** Creates an actor system instance according to a name pattern.
    *
    * @param akkaConfig the configuration to be used to create the Actor System.
    * @param actorSystemNamePattern the actor system name pattern.
    * @param classLoader the class loader used to load classes specified in the configuration file.
    * @return the actor system.
    *
    * @note The name pattern is used to provide names to actor system with the format(actorSystemNumber).
    * @note This implementation provides different names for different actor systems on the same JVM.
    **/
  protected def createActorSystem(akkaConfig: Config,
                                  actorSystemNamePattern: String,
                                  classLoader: ClassLoader): ActorSystem = {
    ActorSystem(getNameOfNextActorSystem(actorSystemNamePattern), akkaConfig, classLoader)
  }

  /** Returns the name of the next actor system.
    *
    * @param namePattern the pattern on which the name will be based.
    * @return the name of the actor system to be instantiated.
    */
  protected def getNameOfNextActorSystem(namePattern: String): String = {
    // getAndIncrement gives each call in the JVM a distinct number, even across threads. For
    // example, "Nexus-%d" yields "Nexus-0" and then "Nexus-1". A pattern with no format specifier
    // ignores the number and repeats the same name.
    namePattern.format(actorSystemNumber.getAndIncrement)
  }

  /** Creates the ActorRef for the scalaLiveCompiler.
    *
    * @param actorSystem the ActorSystem used to create the actor.
    * @param scalaCompilerConfig the Scala compiler configuration.
    * @param filesystemOperationsForReading the filesystem operations actor for reading.
    *
    * @return the reference to the actor.
    */
  protected def createScalaLiveCompilerActor(actorSystem: ActorSystem,
                                   scalaCompilerConfig: ScalaCompilerConfig,
                                   filesystemOperationsForReading: ActorRef): ActorRef = {
      // Props takes the constructor by name, so a new ScalaCompiler is built when the actor starts
      // and again on each restart, reusing the same config and ActorRef.
      val scalaCompilerProps = Props(new ScalaCompiler(scalaCompilerConfig, filesystemOperationsForReading))

      actorSystem.actorOf(scalaCompilerProps, classOf[ScalaCompiler].getSimpleName)
  }

  /** Creates the ActorRef for the scriptsLiveCompiler.
    *
    * @param actorSystem the ActorSystem used to create the actor.
    * @param scriptsLiveCompilerConfig the scripts live compiler configuration.
    * @param scalaLiveCompiler the ActorRef for the Scala live compiler.
    * @param scriptToScalaClassTransformer the ActorRef for the script to Scala class instance transformer actor.
    * @param filesystemOperationsForReading the filesystem operations actor for reading.
    *
    * @return the reference to the actor.
    */
  protected def createScriptsLiveCompiler(actorSystem: ActorSystem,
                                scriptsLiveCompilerConfig: ScriptsLiveCompilerConfig,
                                scalaLiveCompiler: ActorRef,
                                scriptToScalaClassTransformer: ActorRef,
                                filesystemOperationsForReading: ActorRef): ActorRef = {
      val scriptsLiveCompilerProps =
        Props(new ScriptsLiveCompiler(
                scriptsLiveCompilerConfig.scriptsCompilerConfig,
                scalaLiveCompiler,
                scriptToScalaClassTransformer,
                filesystemOperationsForReading))

    // The name is a literal because this class is imported under an alias. Its simple name is
    // "ScriptsCompiler", which would clash with the actor created in createScriptsCompiler.
    actorSystem.actorOf(scriptsLiveCompilerProps, "ScriptsLiveCompiler")
  }

  /** Creates the ActorRef for the scriptsCompiler.
    *
    * @param actorSystem the ActorSystem used to create the actor.
    * @param scriptsLiveCompiler the ActorRef for the Scripts Live compiler.
    * @param scriptsCompilerConfig the scripts compiler configuration.
    *
    * @return the reference to the actor.
    */
  protected def createScriptsCompiler(actorSystem: ActorSystem,
                            scriptsLiveCompiler: ActorRef,
                            scriptsCompilerConfig: ScriptsCompilerConfig): ActorRef = {
    val scriptsCompilerProps = Props(new ScriptsCompiler[Processor](scriptsLiveCompiler, scriptsCompilerConfig))

    actorSystem.actorOf(scriptsCompilerProps, classOf[ScriptsCompiler[Processor]].getSimpleName)
  }
}
