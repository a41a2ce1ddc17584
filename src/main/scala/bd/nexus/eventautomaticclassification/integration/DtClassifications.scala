/*
 * Bundles classification results by event kind: region lists for cn, snp and seqvar events, and sv
 * results keyed by event UUID.
 */
package bd.nexus.eventautomaticclassification.integration

import java.util.UUID

import bd.nexus.eventautomaticclassification.dsl.ClassificationResult
import legacy.bd.cgh.model.ValuedRegionList

class DtClassifications(val cn: ValuedRegionList[ClassificationResult],
                        val snp: ValuedRegionList[ClassificationResult],
                        val seqvar: ValuedRegionList[ClassificationResult],
                        val sv: Map[UUID, ClassificationResult])
