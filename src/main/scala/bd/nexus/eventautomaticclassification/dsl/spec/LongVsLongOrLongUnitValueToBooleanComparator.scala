package bd.nexus.eventautomaticclassification.dsl.spec

import bd.nexus.eventautomaticclassification.dsl.spec.unit.LongUnitValue

/** Compares a Long (such as the event size) with a Long or a LongUnitValue. */
class LongVsLongOrLongUnitValueToBooleanComparator(value: Long) {
  def >(other: Long): Boolean = value > other

  def >(other: LongUnitValue): Boolean = value > other.value

  def >=(other: Long): Boolean = value >= other

  def >=(other: LongUnitValue): Boolean = value >= other.value

  def <(other: Long): Boolean = value < other

  def <(other: LongUnitValue): Boolean = value < other.value

  def <=(other: Long): Boolean = value <= other

  def <=(other: LongUnitValue): Boolean = value <= other.value
}
