// Small working replacement of outside code (the legacy organism model): only the members this project calls.
package legacy.bd.cgh.model

/** The chromosomes of an organism; chromosome number n is the n-th name, counted from 1. */
class OrganismInfo(val chromosomeNames: Seq[String], val chromosomeLengths: Seq[Long]) {
  /** The number of a chromosome name such as "7", "X" or "chrX"; -1 when the organism has no such chromosome. */
  def getChromosomeNumber(name: String): Int = {
    val i = chromosomeNames.indexWhere(_.equalsIgnoreCase(name.stripPrefix("chr").stripPrefix("Chr")))
    if (i < 0) -1 else i + 1
  }

  def getChromosomeName(chromosome: Int): String = chromosomeNames(chromosome - 1)

  def getChromosomeLength(chromosome: Int): Long = chromosomeLengths(chromosome - 1)
}

object OrganismInfo {
  /** Human, GRCh38 chromosome lengths. */
  lazy val human: OrganismInfo = new OrganismInfo((1 to 22).map(_.toString) ++ Seq("X", "Y"), Seq(
    248956422L, 242193529L, 198295559L, 190214555L, 181538259L, 170805979L, 159345973L, 145138636L,
    138394717L, 133797422L, 135086622L, 133275309L, 114364328L, 107043718L, 101991189L, 90338345L,
    83257441L, 80373285L, 58617616L, 64444167L, 46709983L, 50818468L, 156040895L, 57227415L))
}
