package bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype

import legacy.bd.cgh.model.OrganismInfo

/** A chromosome as a script names it: by number, or by name (X, Y) resolved through the organism. */
abstract class ChromosomeType(val name: String) {
  def chromosomeNumber(organism: OrganismInfo): Int

  override def toString: String = name
}

abstract class NumberedChromosomeType(name: String, number: Int) extends ChromosomeType(name) {
  override def chromosomeNumber(organism: OrganismInfo): Int = number
}

abstract class NamedChromosomeType(name: String, chromosomeName: String) extends ChromosomeType(name) {
  override def chromosomeNumber(organism: OrganismInfo): Int = organism.getChromosomeNumber(chromosomeName)
}
