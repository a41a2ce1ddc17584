package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.dnacomputation.score.KbRegionsProducer
import bd.nexus.eventautomaticclassification.api.EventType
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{OverlapConfig, Overlap, RegionMeasures, SimilarityConfig}
import legacy.bd.cgh.{ChromosomeRegion, ValuedRegion}

/** The region-list measures against the knowledge-base regions of the event's type that carry a classification. */
class KbKeywords(eventType: EventType,
                 event: ValuedRegion[Integer],
                 conditionValuesStack: ConditionValuesStack,
                 overlapConfig: OverlapConfig,
                 similarityConfig: SimilarityConfig,
                 kbRegionsProducer: KbRegionsProducer) {

  /** The % of the event covered by the knowledge-base regions of the classification. */
  def KB_EVENT_OVERLAP(classification: String): Double = {
    val value = Overlap.percentCovered(event.getRegion, kbRegions(classification))
    conditionValuesStack.push(overlapConfig.conditionValue("KB_EVENT_OVERLAP", classification, Overlap.text(value)))
    value
  }

  /** The largest % of one knowledge-base region of the classification covered by the event. */
  def KB_REGION_OVERLAP(classification: String): Double = {
    val value = RegionMeasures.regionOverlap(event.getRegion, kbRegions(classification))
    conditionValuesStack.push(overlapConfig.conditionValue("KB_REGION_OVERLAP", classification, Overlap.text(value)))
    value
  }

  /** The largest reciprocal overlap % of the event with one knowledge-base region of the classification. */
  def KB_SIMILARITY(classification: String): Double = {
    val value = RegionMeasures.similarity(event.getRegion, kbRegions(classification))
    conditionValuesStack.push(similarityConfig.conditionValue("KB_SIMILARITY", classification, Overlap.text(value)))
    value
  }

  /** The knowledge-base regions of the event's type on its chromosome that carry the classification. */
  private def kbRegions(classification: String): Seq[ChromosomeRegion] =
    kbRegionsProducer.getKbRegions(eventType.toString)
      .filter(kbRegion => kbRegion.getValue == classification && kbRegion.getRegion.chromosome == event.getRegion.chromosome)
      .map(_.getRegion)
}
