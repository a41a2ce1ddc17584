/*
 * Event-kind keywords: each class wraps EventKindKeyword with its keyword name and event type and
 * exposes one script method that tests either the type alone or the type and a set of kinds. The
 * base class names the event's kind from its details, pushes that name with the keyword on the
 * condition values stack and then compares type and kind. Every class takes both the CN and SNP
 * configs because the kind is named whatever the event's type is.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.{BasicDtEvent, CnEventType, DtEvent, EventType, SeqvarEventType, SnpEventType, SvDtEvent, SvEventType}
import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.{CnEventKindConfig, EventKindConfig, SnpEventKindConfig}

/**
 * Tells whether the event is of the keyword's event type (and of one of the given kinds). Each test pushes
 * config's condition value with the keyword and the event's kind, whatever the event's type.
 */
abstract class EventKindKeyword(keyword: String,
                                eventType: EventType,
                                eventDetails: DtEvent,
                                conditionValuesStack: ConditionValuesStack,
                                config: EventKindConfig,
                                cnEventKindConfig: CnEventKindConfig,
                                snpEventKindConfig: SnpEventKindConfig) {

  /**
   * The name of the event's kind: a CN or SNP kind by the value it maps to, a sequence-variant kind by its
   * number, an SV's type; the event's value when no kind has it.
   */
  private def eventKind: String = eventDetails match {
    case sv: SvDtEvent => sv.svType
    case basic: BasicDtEvent =>
      val value: Int = basic.event.getValue
      val kind = basic.eventType match {
        // kindOfValue gives an Option, so a value the config has no kind for also ends in the
        // value's text.
        case CnEventType => cnEventKindConfig.kindOfValue(value)
        case SnpEventType => snpEventKindConfig.kindOfValue(value)
        // Sequence-variant values index SeqvarEventKind.inOrder: 2 gives Deletion, while a
        // negative value or one past 20 gives None and falls back to the number's text.
        case _ => SeqvarEventKind.inOrder.lift(value).map(_.toString)
      }
      kind.getOrElse(value.toString)
  }

  protected def isOfType: Boolean = isOfTypeAndKind(_ => true)

  /**
   * Kinds match by their case-object name: CN_EVENT_KIND(CN_GAIN) holds for a CN event whose value
   * the CN config names CN_GAIN; an empty kinds list never holds.
   */
  protected def isOfOneOfKinds(kinds: Seq[EventKind]): Boolean = isOfTypeAndKind(kind => kinds.exists(_.toString == kind))

  private def isOfTypeAndKind(isKind: String => Boolean): Boolean = {
    val kind = eventKind
    // The kind is pushed before the type test, so an event of another type still leaves its kind
    // on the stack; the && keeps isKind from running when the type differs.
    conditionValuesStack.push(config.conditionValue(keyword, kind))
    eventDetails.eventType == eventType && isKind(kind)
  }
}

/**
 * Its own CN config serves both for the pushed condition value and for naming CN kinds.
 */
class CN_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, config: CnEventKindConfig, snpEventKindConfig: SnpEventKindConfig)
  extends EventKindKeyword("CN_EVENT_KIND", CnEventType, eventDetails, conditionValuesStack, config, config, snpEventKindConfig) {

  def CN_EVENT_KIND(kinds: CnEventKind*): Boolean = isOfOneOfKinds(kinds)
}

class ANY_CN_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, config: CnEventKindConfig, snpEventKindConfig: SnpEventKindConfig)
  extends EventKindKeyword("ANY_CN_EVENT_KIND", CnEventType, eventDetails, conditionValuesStack, config, config, snpEventKindConfig) {

  def ANY_CN_EVENT_KIND: Boolean = isOfType
}

/**
 * Its own SNP config both builds the pushed condition value and names SNP kinds.
 */
class SNP_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, config: SnpEventKindConfig, cnEventKindConfig: CnEventKindConfig)
  extends EventKindKeyword("SNP_EVENT_KIND", SnpEventType, eventDetails, conditionValuesStack, config, cnEventKindConfig, config) {

  def SNP_EVENT_KIND(kinds: SnpEventKind*): Boolean = isOfOneOfKinds(kinds)
}

class ANY_SNP_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, config: SnpEventKindConfig, cnEventKindConfig: CnEventKindConfig)
  extends EventKindKeyword("ANY_SNP_EVENT_KIND", SnpEventType, eventDetails, conditionValuesStack, config, cnEventKindConfig, config) {

  def ANY_SNP_EVENT_KIND: Boolean = isOfType
}

class SEQVAR_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, cnEventKindConfig: CnEventKindConfig, snpEventKindConfig: SnpEventKindConfig)
  extends EventKindKeyword("SEQVAR_EVENT_KIND", SeqvarEventType, eventDetails, conditionValuesStack, cnEventKindConfig, cnEventKindConfig, snpEventKindConfig) {

  def SEQVAR_EVENT_KIND(kinds: SeqvarEventKind*): Boolean = isOfOneOfKinds(kinds)
}

class ANY_SEQVAR_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, snpEventKindConfig: SnpEventKindConfig, cnEventKindConfig: CnEventKindConfig)
  extends EventKindKeyword("ANY_SEQVAR_EVENT_KIND", SeqvarEventType, eventDetails, conditionValuesStack, snpEventKindConfig, cnEventKindConfig, snpEventKindConfig) {

  def ANY_SEQVAR_EVENT_KIND: Boolean = isOfType
}

/**
 * SV kinds are matched against svType, so Deletion here is the same object SEQVAR_EVENT_KIND
 * accepts.
 */
class SV_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, cnEventKindConfig: CnEventKindConfig, snpEventKindConfig: SnpEventKindConfig)
  extends EventKindKeyword("SV_EVENT_KIND", SvEventType, eventDetails, conditionValuesStack, cnEventKindConfig, cnEventKindConfig, snpEventKindConfig) {

  def SV_EVENT_KIND(kinds: SvEventKind*): Boolean = isOfOneOfKinds(kinds)
}

class ANY_SV_EVENT_KIND(eventDetails: DtEvent, conditionValuesStack: ConditionValuesStack, snpEventKindConfig: SnpEventKindConfig, cnEventKindConfig: CnEventKindConfig)
  extends EventKindKeyword("ANY_SV_EVENT_KIND", SvEventType, eventDetails, conditionValuesStack, snpEventKindConfig, cnEventKindConfig, snpEventKindConfig) {

  def ANY_SV_EVENT_KIND: Boolean = isOfType
}
