package bd.nexus.eventautomaticclassification.api

import legacy.bd.cgh.ValuedGenome

/** Gives a region list by its name; implemented by the caller. */
trait RegionListNameToValuedGenomeConverter {
  def convert(regionListName: String): ValuedGenome[String]
}

/** Gives the attributes of the sample (texts or numbers) by name; implemented by the caller. */
trait SampleFactorMapProducer {
  def getSampleFactorMap: Map[String, Any]
}
