/*
 * Compiles a Processor script with the blocking compiler from the shared defaults, instantiates
 * the resulting class and wraps it in a NexusProcessor; closing it closes those defaults.
 */
package bd.nexus.eventautomaticclassification.integration

import java.io.Closeable

import bd.nexus.eventautomaticclassification.api.message.CompileScript
import bd.nexus.eventautomaticclassification.processor.Processor

class InnerNexusProcessorCompiler(val nexusIntegrationDefaults: NexusIntegrationDefaults) extends Closeable {

  def compile(compileScript: CompileScript[Processor]): NexusProcessor = {
    val compileScriptResult =
      nexusIntegrationDefaults.blockingScriptsCompiler.compile(compileScript)
    val processor = createProcessorInstance(compileScriptResult.clazz.get)
    new NexusProcessor(processor)
  }

  def createProcessorInstance(clazz: Class[Processor]): Processor = {
    // Reflection needs a public constructor that takes exactly one ProcessorConfig, otherwise
    // getConstructor throws.
    clazz.getConstructor(classOf[bd.nexus.eventautomaticclassification.processor.ProcessorConfig]).
      newInstance(nexusIntegrationDefaults.processorConfig)
  }

  override def close(): Unit = nexusIntegrationDefaults.close()
}
