package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.dnacomputation.score.{AcmgScoreProducer, OverlappingClassificationProducer}
import bd.nexus.eventautomaticclassification.api.{CnEventType, EventType, SnpEventType}
import bd.nexus.eventautomaticclassification.dsl.{AcmgScoreEventTypeException, CanNotCalculateDGVScoreForSNPEventException, CanOnlyCalculateSimilarCasesForCNEventException, ConditionValuesStack}
import bd.nexus.eventautomaticclassification.dsl.impl.{AcmgScoreEventTypeExceptionConfig, CanNotCalculateDGVScoreForSNPEventExceptionConfig, CanOnlyCalculateSimilarCasesForCNEventExceptionConfig}
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{Overlap, ScoreConfig}
import legacy.bd.cgh.{ChromosomeRegion, ValuedGenome, ValuedRegion}
import legacy.bd.nexus.data.AnnotatedRegions.RegionData

/** A score that SCORE computes for the event. */
sealed trait ScoreKind

/** % of the event covered by the repeatable CNVs; not for SNP events. */
case object DGV extends ScoreKind

/** Number of earlier classifications of events that overlap the event; CN events only. */
case object PREVIOUS_SIMILAR_CASES extends ScoreKind

/** The evidence score function of the event's region; 0 when there is none. */
case object EVIDENCE extends ScoreKind

/** The ACMG score of the event; CN events only. */
case object ACMG_CNV extends ScoreKind

class SCORE(eventType: EventType,
            event: ValuedRegion[Integer],
            repeatableCNVs: ValuedGenome[RegionData],
            dgvConfig: CanNotCalculateDGVScoreForSNPEventExceptionConfig,
            similarCasesConfig: CanOnlyCalculateSimilarCasesForCNEventExceptionConfig,
            conditionValuesStack: ConditionValuesStack,
            config: ScoreConfig,
            overlappingClassificationProducer: OverlappingClassificationProducer,
            evidenceScoreFunction: Option[ChromosomeRegion => Long],
            acmgScoreProducer: AcmgScoreProducer,
            acmgConfig: AcmgScoreEventTypeExceptionConfig) {

  /** The event's score of the kind, e.g. `SCORE(DGV) > 50`. */
  def SCORE(kind: ScoreKind): Double = {
    val value: Double = kind match {
      case DGV =>
        if (eventType == SnpEventType) throw new CanNotCalculateDGVScoreForSNPEventException(dgvConfig)
        Overlap.percentCovered(event.getRegion, repeatableCNVs.get(event.getRegion.chromosome).map(_.getRegion))
      case PREVIOUS_SIMILAR_CASES =>
        if (eventType != CnEventType) throw new CanOnlyCalculateSimilarCasesForCNEventException(similarCasesConfig, eventType.toString)
        overlappingClassificationProducer.getOverlappingClassifications(event.getRegion).size
      case EVIDENCE =>
        evidenceScoreFunction.fold(0L)(_(event.getRegion))
      case ACMG_CNV =>
        if (eventType != CnEventType) throw new AcmgScoreEventTypeException(acmgConfig, eventType.toString)
        acmgScoreProducer.getAcmgScore(event)
    }
    conditionValuesStack.push(config.conditionValue(kind, Overlap.text(value)))
    value
  }
}
