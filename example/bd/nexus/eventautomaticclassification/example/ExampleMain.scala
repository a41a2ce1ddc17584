package bd.nexus.eventautomaticclassification.example

import java.io.File
import java.util.UUID

import bd.dnacomputation.score.{AcmgScoreProducer, KbRegionsProducer, OverlappingClassificationProducer}
import bd.nexus.eventautomaticclassification.api.{RegionListNameToValuedGenomeConverter, SampleFactorMapProducer, SvDtEvent}
import bd.nexus.eventautomaticclassification.dsl.ClassificationResult
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.Overlap
import bd.nexus.eventautomaticclassification.integration.{NexusIntegrationDefaults, NexusProcessorCompiler}
import legacy.bd.cgh.model.{OrganismInfo, ValuedRegionList, ValuedRegionLists}
import legacy.bd.cgh.{ChromosomeRegion, ObjectValuedRegion, ValuedGenome, ValuedRegion}
import legacy.bd.nexus.data.AnnotatedRegions.RegionData

import scala.io.Source
import scala.util.Try

/**
 * Classifies the events of a file with a script, doing the caller's part simply from files.
 *
 * Arguments: script file, events file, region lists folder, then sample attributes as name=value.
 * Events file, one event a row (tab or space separated): `CN|SNP|SEQVAR chromosome start end value`
 * or `SV type chromosome1 start1 end1 chromosome2 start2 end2`. Region lists folder: one file a list,
 * named by the list plus ".tsv", one region a row: `chromosome start end value`. The list "DGV" holds
 * the repeatable CNVs, "previous" the classifications of earlier cases, "kb" the knowledge-base
 * regions (valued with their classification), "evidence" regions whose values add up to the evidence
 * score, "acmg" regions whose values add up to the ACMG score of the CN events overlapping them.
 */
object ExampleMain {
  val organism: OrganismInfo = OrganismInfo.human

  def main(args: Array[String]): Unit = {
    val Array(scriptFile, eventsFile, regionListsFolder) = args.take(3)
    val attributes: Map[String, Any] = args.drop(3).map(_.split("=", 2)).map { case Array(name, value) =>
      name -> Try(value.toInt).orElse(Try(value.toDouble)).getOrElse(value)
    }.toMap
    val regionLists: Map[String, Seq[ValuedRegion[String]]] = new File(regionListsFolder).listFiles.filter(_.getName.endsWith(".tsv")).map { f =>
      f.getName.stripSuffix(".tsv") -> rows(f.getPath).map(r => new ObjectValuedRegion[String](region(r(0), r(1), r(2)), r(3)))
    }.toMap
    def list(name: String): Seq[ValuedRegion[String]] = regionLists.getOrElse(name, Seq.empty)
    def sumOverlapping(name: String, region: ChromosomeRegion): Double =
      list(name).filter(r => Overlap.overlaps(r.getRegion, region)).map(_.getValue.toDouble).sum

    val events = rows(eventsFile)
    def basicEvents(kind: String): ValuedRegionList[Integer] = ValuedRegionLists.create[Integer](organism).addAll(events.filter(_ (0) == kind)
      .map(r => new ObjectValuedRegion[Integer](region(r(1), r(2), r(3)), r(4).toInt))).extract
    val svEvents = events.filter(_ (0) == "SV").map(r => new SvDtEvent(UUID.randomUUID(), r(1), region(r(2), r(3), r(4)), region(r(5), r(6), r(7)))).toList

    val (cnEvents, snpEvents) = (basicEvents("CN"), basicEvents("SNP"))
    val seqvarEvents = ValuedGenome(organism, basicEvents("SEQVAR"))

    val compiler = NexusProcessorCompiler.createNewInstance(() => NexusIntegrationDefaults())
    try {
      val processor = compiler.compile(Source.fromFile(scriptFile).mkString)
      val results = processor.processEvents(cnEvents, snpEvents, seqvarEvents, svEvents,
        new RegionListNameToValuedGenomeConverter {
          override def convert(regionListName: String): ValuedGenome[String] = ValuedGenome(organism, list(regionListName))
        },
        organism,
        ValuedGenome(organism, list("DGV").map(r => new ObjectValuedRegion(r.getRegion, new RegionData("DGV")))),
        new SampleFactorMapProducer {
          override def getSampleFactorMap: Map[String, Any] = attributes
        },
        Array("Pathogenic", "Likely pathogenic", "Uncertain", "Likely benign", "Benign"), false,
        new OverlappingClassificationProducer {
          override def getOverlappingClassifications(region: ChromosomeRegion): Seq[String] =
            list("previous").filter(r => Overlap.overlaps(r.getRegion, region)).map(_.getValue)
        },
        new KbRegionsProducer {
          override def getKbRegions(eventTypeName: String): Seq[ValuedRegion[String]] = list("kb")
        },
        Some(region => sumOverlapping("evidence", region).toLong),
        new AcmgScoreProducer {
          override def getAcmgScore(event: ValuedRegion[Integer]): Double = sumOverlapping("acmg", event.getRegion)
        })
      def show(kind: String, results: Iterable[ValuedRegion[ClassificationResult]], events: Iterable[ValuedRegion[Integer]]): Unit =
        events.zip(results).foreach { case (event, result) => println(s"$kind ${text(event.getRegion)} value=${event.getValue} -> ${describe(result.getValue)}") }
      show("CN", results.cn, cnEvents)
      show("SNP", results.snp, snpEvents)
      show("SEQVAR", results.seqvar, seqvarEvents.orderedChromosomes().flatMap(seqvarEvents.get(_)))
      svEvents.foreach(e => println(s"SV ${e.svType} ${text(e.breakpoint1)} ${text(e.breakpoint2)} -> ${describe(results.sv(e.uuid))}"))
    } finally {
      compiler.close()
    }
  }

  def rows(file: String): Seq[Array[String]] =
    Source.fromFile(file).getLines.map(_.trim).filter(l => l.nonEmpty && !l.startsWith("#")).map(_.split("\\s+")).toVector

  def region(chromosome: String, start: String, end: String): ChromosomeRegion =
    ChromosomeRegion(organism.getChromosomeNumber(chromosome), start.toLong, end.toLong)

  def describe(result: ClassificationResult): String =
    if (result.classification.isEmpty) "not classified" else s"${result.classification} (${result.description})"

  def text(r: ChromosomeRegion): String = s"chr${organism.getChromosomeName(r.chromosome)}:${r.start}-${r.end}"
}
