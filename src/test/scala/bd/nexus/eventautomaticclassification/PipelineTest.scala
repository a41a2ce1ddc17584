/*
 * Tests the compile pipeline end to end: progress notifications, compile errors, the non-blocking
 * compiler's folder cleaning and timeouts, the idle shutdown of the inner compiler, and the
 * script-to-Scala transformer. Most tests reuse TestSupport's shared compiler and a one-line
 * script. The idle tests build their own compiler instances, so their shutdowns leave the shared
 * one running.
 */
package bd.nexus.eventautomaticclassification

import java.io.File
import java.util.concurrent.{ConcurrentLinkedQueue, CountDownLatch}

import akka.pattern.{AskTimeoutException, ask}
import bd.nexus.eventautomaticclassification.api.message.CompileScript
import bd.nexus.eventautomaticclassification.integration.{NexusIntegrationConfig, NexusIntegrationDefaults, NexusProcessor, NexusProcessorCompiler}
import bd.nexus.eventautomaticclassification.processor.Processor
import bd.scalalivecompiler.api.ProgressListener
import bd.scalalivecompiler.api.message.ProgressNotification
import bd.scriptslivecompiler.api.message.{TransformScriptSourceToScalaSourceClass, TransformScriptSourceToScalaSourceClassResult}
import com.typesafe.config.ConfigFactory
import legacy.bd.cgh.ChromosomeRegion
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.concurrent.{Await, ExecutionContext, Future}
import scala.concurrent.duration._
import scala.util.Try

object PipelineTest {
  def compiler: NexusProcessorCompiler = TestSupport.compiler

  def defaults: NexusIntegrationDefaults = compiler.getInnerNexusProcessorCompiler.nexusIntegrationDefaults

  /**
   * Classifies each event as Benign, which the processor check in the non-blocking test expects.
   */
  val script = "CLASSIFY(\"Benign\")"

  /**
   * None for timeout leaves the compiler's default in force, as the timeout test checks.
   */
  def compileScript(clean: Option[Boolean] = None, timeout: Option[Int] = None): CompileScript[Processor] =
    CompileScript[Processor](script, None, clean, timeout, None)
}

class PipelineTest {
  import PipelineTest._

  @Test def compileReturnsAProcessorAndReportsEveryStep(): Unit = {
    // A concurrent queue, as notifications are added from the listener's actor rather than the
    // test thread.
    val notifications = new ConcurrentLinkedQueue[ProgressNotification]
    val listener = new ProgressListener {
      override def progressNotification(n: ProgressNotification): Unit = notifications.add(n)
    }
    assertNotNull(compiler.compile(script, progressListener = Some(listener)))
    val progressConfig = NexusIntegrationConfig.fromTopKey().scriptsCompilerConfig.scriptsCompilerProgressConfig
    def received(description: String) = notifications.asScala.exists(n => n.moduleName == progressConfig.moduleName &&
      n.stateName == progressConfig.stateName && n.progressDescription.contains(description))
    // The listener's actor may still be handing over the last notifications.
    val deadline = 5.seconds.fromNow
    // Polls every 20 ms for at most 5 seconds; if success never arrives, the assert below fails
    // with all notifications in its message.
    while (!received("result (success)") && deadline.hasTimeLeft) Thread.sleep(20)
    assertTrue(notifications.toString, received("received compilation request") && received("result (success)"))
  }

  @Test def aScriptWithAnErrorFailsWithTheCompilersMessage(): Unit = {
    // Assigning a String to an Int cannot compile, so compile throws; had it succeeded, failed.get
    // would throw instead.
    val failure = Try(compiler.compile("val x: Int = \"text\"")).failed.get
    assertTrue(failure.getMessage, failure.getMessage.contains("type mismatch"))
  }

  @Test def nonBlockingCompileGivesTheClassAndCleansTheFolderOnRequest(): Unit = {
    def compiledClass(compiler: NonBlockingScriptsCompiler, clean: Boolean): Class[Processor] =
      Await.result(compiler.compile(compileScript(Some(clean))), 2.minutes).clazz.get
    // The folder is the parent of the class's code source location; Processor.scala is looked for
    // there.
    def folder(c: Class[_]) = new File(c.getProtectionDomain.getCodeSource.getLocation.toURI).getParentFile
    val cleaned = compiledClass(defaults.nonBlockingScriptsCompiler, clean = true)
    // With clean = true the folder is gone, yet the loaded class still runs below.
    assertFalse(folder(cleaned).exists)
    // No timeout anywhere: it waits as long as it takes.
    val kept = compiledClass(new NonBlockingScriptsCompiler(defaults.scriptsCompiler, None), clean = false)
    assertTrue(new File(folder(kept), "Processor.scala").exists)
    // The processor works either way.
    for (c <- Seq(cleaned, kept)) {
      val processor = new NexusProcessor(compiler.getInnerNexusProcessorCompiler.createProcessorInstance(c))
      val cn = TestSupport.run(processor, cn = TestSupport.events((ChromosomeRegion(1, 1000, 2000), 1))).cn
      assertEquals(Seq("Benign"), cn.map(_.getValue.classification).toSeq)
    }
  }

  @Test def theTimeoutIsTheRequestsElseTheDefault(): Unit = {
    def compile(default: Option[Int], request: Option[Int]) =
      // A fresh non-blocking compiler with the given default, the outcome captured as a Try.
      Try(Await.result(new NonBlockingScriptsCompiler(defaults.scriptsCompiler, default).compile(compileScript(timeout = request)), 2.minutes))
    // A timeout of 1 from either side expires before compilation ends, while the request's 120000
    // overrides a default of 1.
    assertTrue(compile(None, Some(1)).failed.get.isInstanceOf[AskTimeoutException])
    assertTrue(compile(Some(1), None).failed.get.isInstanceOf[AskTimeoutException])
    assertTrue(compile(Some(1), Some(120000)).get.clazz.isSuccess)
  }

  @Test def inactivityClosesTheInnerCompilerAndCloseShutsDown(): Unit = {
    // Only the inactivity timeout changes, to 1 second; the rest comes from the loaded config.
    val config = ConfigFactory.parseString("NexusIntegrationConfig.inactivityShutdownTimeoutInSeconds = 1").withFallback(ConfigFactory.load())
    val idleCompiler = NexusProcessorCompiler.createNewInstance(() =>
      NexusIntegrationDefaults(config, NexusIntegrationConfig.fromTopKey(config), getClass.getClassLoader))
    idleCompiler.compile(script)
    val firstActorSystem = idleCompiler.innerNexusProcessorCompiler.get.nexusIntegrationDefaults.actorSystem
    // 2.5 s passes the 1 s idle timeout with margin.
    Thread.sleep(2500)
    assertEquals(None, idleCompiler.innerNexusProcessorCompiler)
    Await.ready(firstActorSystem.whenTerminated, 10.seconds)
    // A compile after the shutdown builds a new inner compiler.
    assertNotNull(idleCompiler.compile(script))
    val secondActorSystem = idleCompiler.innerNexusProcessorCompiler.get.nexusIntegrationDefaults.actorSystem
    // close drops the inner compiler at once, without waiting for the idle timeout.
    idleCompiler.close()
    assertEquals(None, idleCompiler.innerNexusProcessorCompiler)
    Await.ready(secondActorSystem.whenTerminated, 10.seconds)
  }

  @Test def anIdleCloseWaitsForEveryCompileInProgressAndTheAttachmentIsHandedOn(): Unit = {
    val requests = new ConcurrentLinkedQueue[CompileScript[_]]
    val release = new CountDownLatch(1)
    val gatedCompiler = NexusProcessorCompiler.createNewInstance { () =>
      val d = NexusIntegrationDefaults()
      // The first request waits until released, so a second one finishes while it is in progress.
      val gated = new BlockingScriptsCompiler(d.nonBlockingScriptsCompiler) {
        override def compile[T](c: CompileScript[T]) = {
          requests.add(c)
          // Only the first request blocks; later ones pass straight through.
          if (requests.size == 1) release.await()
          super.compile(c)
        }
      }
      // The same defaults, with the gated compiler in place of the blocking one.
      new NexusIntegrationDefaults(d.actorSystem, d.filesystemOperationsForReading, d.scalaLiveCompiler,
        d.scriptToScalaClassTransformer, d.scriptsLiveCompiler, d.scriptsCompiler, d.nonBlockingScriptsCompiler,
        gated, d.processorConfig, Some(1))
    }
    // Started on another thread, as it blocks until released.
    val first = Future(gatedCompiler.compile(script, compilationAttachment = Some("attachment")))(ExecutionContext.global)
    while (requests.isEmpty) Thread.sleep(20)
    // The attachment reaches the compile request unchanged.
    assertEquals(Some("attachment"), requests.peek.compilationAttachment)
    assertNotNull(gatedCompiler.compile(script))
    Thread.sleep(2500)
    // Past the idle delay, yet the inner compiler stays, since the first compile is still running.
    assertTrue(gatedCompiler.innerNexusProcessorCompiler.isDefined)
    release.countDown()
    assertNotNull(Await.result(first, 2.minutes))
    // The last compile to finish arms the timer again.
    val deadline = 10.seconds.fromNow
    // Polls for at most 10 seconds for the inner compiler to close once both compiles are done.
    while (gatedCompiler.innerNexusProcessorCompiler.isDefined && deadline.hasTimeLeft) Thread.sleep(50)
    assertEquals(None, gatedCompiler.innerNexusProcessorCompiler)
  }

  @Test def theTransformerAnswersWithTheScalaText(): Unit = {
    val request = new TransformScriptSourceToScalaSourceClass(script, "Generated")
    // Asks the transformer actor directly, with a 10 second ask timeout.
    val result = Await.result(defaults.scriptToScalaClassTransformer.?(request)(10.seconds), 10.seconds)
      .asInstanceOf[TransformScriptSourceToScalaSourceClassResult]
    assertSame(request, result.request)
    // The generated source declares the requested class name and holds the script text verbatim.
    assertTrue(result.scalaSourceClass.get.contains("class Generated("))
    assertTrue(result.scalaSourceClass.get.contains(script))
  }
}
