package bd.nexus.eventautomaticclassification.dsl.spec.unit

import scala.language.implicitConversions

/** A number of bases and its written form, e.g. 1000000 written "1 Mbp". */
class LongUnitValue(val value: Long, val text: String) {
  override def toString: String = text
}

/** Gives `bp`, `kbp` and `Mbp` to a number, as in `5 Mbp`. */
class LongUnitValueCreator(number: Long) {
  def bp: LongUnitValue = new LongUnitValue(number, s"$number bp")

  def kbp: LongUnitValue = new LongUnitValue(number * 1000L, s"$number kbp")

  def Mbp: LongUnitValue = new LongUnitValue(number * 1000000L, s"$number Mbp")
}

object LongUnitValueCreator {
  implicit def intToLongUnitValueCreator(number: Int): LongUnitValueCreator = new LongUnitValueCreator(number)

  implicit def longToLongUnitValueCreator(number: Long): LongUnitValueCreator = new LongUnitValueCreator(number)
}
