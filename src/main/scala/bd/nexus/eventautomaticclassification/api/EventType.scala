package bd.nexus.eventautomaticclassification.api

/** The type of a genomic event. */
sealed trait EventType

case object CnEventType extends EventType

case object SnpEventType extends EventType

case object SeqvarEventType extends EventType

case object SvEventType extends EventType
