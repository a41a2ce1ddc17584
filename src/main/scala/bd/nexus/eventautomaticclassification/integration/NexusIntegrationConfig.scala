/*
 * Reads the integration settings from a Typesafe Config subtree into an immutable
 * NexusIntegrationConfig. fromTopKey selects the subtree named after the class. apply reads three
 * scalar keys from it and hands the same subtree to the nested compiler, live compiler and
 * processor config readers.
 */
package bd.nexus.eventautomaticclassification.integration

import bd.nexus.eventautomaticclassification.ScriptsCompilerConfig
import bd.nexus.eventautomaticclassification.processor.ProcessorConfig
import bd.scriptslivecompiler.ScriptsLiveCompilerConfig
import com.typesafe.config.{Config, ConfigFactory}

object NexusIntegrationConfig {
  /**
   * Evaluates to "NexusIntegrationConfig", so renaming the class changes the expected config path.
   */
  final val topConfigKey: String =
    classOf[NexusIntegrationConfig].getSimpleName

  def apply(c: Config): NexusIntegrationConfig = {
    val actorSystemNamePattern =
      c.getString(actorSystemNamePatternConfigKey)
    val logConfigurationToConsole =
      c.getBoolean(logConfigurationToConsoleConfigKey)
    // Non-positive values turn off idle shutdown: 300 becomes Some(300), while 0 or -5 become
    // None.
    val inactivityShutdownTimeoutInSeconds = {
      val i = c.getInt(inactivityShutdownTimeoutInSecondsConfigKey)
      if (i > 0) Some(i) else None
    }
    val scriptsLiveCompilerConfig =
      ScriptsLiveCompilerConfig.fromTopKey(c)
    val scriptsCompilerConfig =
      ScriptsCompilerConfig.fromTopKey(c)
    val processorConfig =
      ProcessorConfig.fromTopKey(c)
    new NexusIntegrationConfig(actorSystemNamePattern,
      logConfigurationToConsole, inactivityShutdownTimeoutInSeconds,
      scriptsLiveCompilerConfig, scriptsCompilerConfig,
      processorConfig)
  }

  /**
   * Without an argument it reads the application's default loaded config; a missing top key or
   * scalar key makes the config library throw.
   */
  def fromTopKey(c: Config = ConfigFactory.load()): NexusIntegrationConfig = {
    NexusIntegrationConfig(c.getConfig(topConfigKey))
  }

  final val actorSystemNamePatternConfigKey =
    "actorSystemNamePattern"

  final val logConfigurationToConsoleConfigKey =
    "logConfigurationToConsole"

  final val inactivityShutdownTimeoutInSecondsConfigKey =
    "inactivityShutdownTimeoutInSeconds"
}

class NexusIntegrationConfig(val actorSystemNamePattern: String,
                             val logConfigurationToConsole: Boolean,
                             val inactivityShutdownTimeoutInSeconds: Option[Int],
                             val scriptsLiveCompilerConfig: ScriptsLiveCompilerConfig,
                             val scriptsCompilerConfig: ScriptsCompilerConfig,
                             val processorConfig: ProcessorConfig) {
}
