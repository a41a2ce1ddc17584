/*
 * Script names chrX and chrY, resolved to numbers through the organism's X and Y.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.lowercaseuppercase

import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.NamedChromosomeType

object chrX extends NamedChromosomeType("chrX", "X")
object chrY extends NamedChromosomeType("chrY", "Y")
