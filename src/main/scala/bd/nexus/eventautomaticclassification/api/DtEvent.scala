package bd.nexus.eventautomaticclassification.api

import java.util.UUID

import legacy.bd.cgh.{ChromosomeRegion, ValuedRegion}

/** An event to classify. */
trait DtEvent {
  def eventType: EventType
}

/** A copy-number, SNP or sequence-variant event: a region valued with the event kind's value. */
class BasicDtEvent(val eventType: EventType, val event: ValuedRegion[Integer]) extends DtEvent

/** A structural-variant event: its type name (such as "Inversion") and its two breakpoints. */
class SvDtEvent(val uuid: UUID, val svType: String, val breakpoint1: ChromosomeRegion, val breakpoint2: ChromosomeRegion) extends DtEvent {
  override def eventType: EventType = SvEventType
}

/** Stands for the region of an SV event: keywords that need an event region are not valid for SV events. */
object InvalidValuedRegion extends ValuedRegion[Integer] {
  override def getRegion: ChromosomeRegion = throw new UnsupportedOperationException("an SV event has no event region")

  override def getValue: Integer = throw new UnsupportedOperationException("an SV event has no event value")
}
