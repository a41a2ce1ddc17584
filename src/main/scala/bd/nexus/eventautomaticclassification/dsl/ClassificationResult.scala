package bd.nexus.eventautomaticclassification.dsl

/**
 * The classification given to an event and the description of the conditions that led to it.
 * The Processor sets callIndex, the event's position in its list, once the result is made.
 */
case class ClassificationResult(classification: String, description: String, var callIndex: Int = 0)
