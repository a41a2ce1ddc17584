package bd.nexus.eventautomaticclassification.dsl.impl.keyword

/**
 * A kind of event as a script names it; its name is the object's name (toString of a case object).
 */
sealed trait EventKind

/** Matched through CnEventKindConfig.kindValues by its name. */
sealed trait CnEventKind extends EventKind

/** Matched through SnpEventKindConfig.kindValues by its name. */
sealed trait SnpEventKind extends EventKind

/** Matched by its number: its index in SeqvarEventKind.inOrder. */
sealed trait SeqvarEventKind extends EventKind

/** Matched by its name against the SvDtEvent's svType. */
sealed trait SvEventKind extends EventKind

case object HIGH_COPY_GAIN extends CnEventKind
case object CN_GAIN extends CnEventKind
case object UNCHANGED extends CnEventKind
case object CN_LOSS extends CnEventKind
case object HOMOZYGOUS_COPY_LOSS extends CnEventKind

case object TOTAL_ALLELIC_LOSS extends SnpEventKind
case object AOH extends SnpEventKind
case object NORMAL_ALLELIC_BALANCE extends SnpEventKind
case object ALLELIC_IMBALANCE extends SnpEventKind
case object HETERO_UPD_FATHER extends SnpEventKind
case object HETERO_UPD_MOTHER extends SnpEventKind
case object ISO_UPD_FATHER extends SnpEventKind
case object ISO_UPD_MOTHER extends SnpEventKind

case object SNV extends SeqvarEventKind
case object Insertion extends SeqvarEventKind with SvEventKind
case object Deletion extends SeqvarEventKind with SvEventKind
case object Inversion extends SeqvarEventKind with SvEventKind
case object Indel extends SeqvarEventKind
case object Reference extends SeqvarEventKind
case object MNV extends SeqvarEventKind
case object Duplication extends SeqvarEventKind
case object Complex_structural_alteration extends SeqvarEventKind
case object Structural_alteration extends SeqvarEventKind
case object Tandem_duplication extends SeqvarEventKind
case object Translocation_breakend extends SeqvarEventKind
case object Mobile_element_insertion extends SeqvarEventKind
case object Mobile_element_deletion extends SeqvarEventKind
case object Novel_sequence_insertion extends SeqvarEventKind
case object Repeat_expansion extends SeqvarEventKind
case object Copy_number_variation extends SeqvarEventKind
case object Copy_number_loss extends SeqvarEventKind
case object Copy_number_gain extends SeqvarEventKind
case object Reference_no_call extends SeqvarEventKind
case object Unknown extends SeqvarEventKind

case object Inverted_duplication extends SvEventKind
case object Inversion_breakpoint extends SvEventKind
case object Interchr_translocation extends SvEventKind
case object Intrachr_fusion extends SvEventKind

object SeqvarEventKind {
  /**
   * A sequence-variant event carries the index of its kind in this order (SNV = 0, Insertion = 1, ...).
   */
  val inOrder: IndexedSeq[SeqvarEventKind] = IndexedSeq(SNV, Insertion, Deletion, Inversion, Indel, Reference, MNV, Duplication,
    Complex_structural_alteration, Structural_alteration, Tandem_duplication, Translocation_breakend, Mobile_element_insertion,
    Mobile_element_deletion, Novel_sequence_insertion, Repeat_expansion, Copy_number_variation, Copy_number_loss, Copy_number_gain,
    Reference_no_call, Unknown)
}
