package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ConditionValuesStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.EventSizeConfig
import bd.nexus.eventautomaticclassification.dsl.spec.LongVsLongOrLongUnitValueToBooleanComparator
import legacy.bd.cgh.ValuedRegion

class EVENT_SIZE(event: ValuedRegion[Integer], conditionValuesStack: ConditionValuesStack, config: EventSizeConfig) {

  /** The event's length in bases, to compare with a number or a unit value; pushes it. */
  def EVENT_SIZE: LongVsLongOrLongUnitValueToBooleanComparator = {
    val size = event.getRegion.length
    conditionValuesStack.push(config.conditionValue(size))
    new LongVsLongOrLongUnitValueToBooleanComparator(size)
  }
}
