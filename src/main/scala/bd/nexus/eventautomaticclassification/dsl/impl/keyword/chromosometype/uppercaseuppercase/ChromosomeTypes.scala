/*
 * Script names ChrX and ChrY, resolved to numbers through the organism's X and Y.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.uppercaseuppercase

import bd.nexus.eventautomaticclassification.dsl.impl.keyword.chromosometype.NamedChromosomeType

object ChrX extends NamedChromosomeType("ChrX", "X")
object ChrY extends NamedChromosomeType("ChrY", "Y")
