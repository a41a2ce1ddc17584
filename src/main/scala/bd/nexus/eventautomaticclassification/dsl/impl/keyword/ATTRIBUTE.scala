/*
 * Lets a script read a sample attribute from the map the caller's SampleFactorMapProducer
 * supplies, and compare it. ATTRIBUTE(name) looks the name up, records the name and value as a
 * condition value, and wraps both in an AttributeValue. That wrapper's operators check the value's
 * runtime type before comparing.
 */
package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.api.SampleFactorMapProducer
import bd.nexus.eventautomaticclassification.dsl.{AttributeNotFoundException, BadAttributeTypeException, ConditionValuesStack}
import bd.nexus.eventautomaticclassification.dsl.impl.{AttributeNotFoundExceptionConfig, BadAttributeTypeExceptionConfig}
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.impl.AttributeConfig

class ATTRIBUTE(sampleFactorMapProducer: SampleFactorMapProducer,
                conditionValuesStack: ConditionValuesStack,
                notFoundConfig: AttributeNotFoundExceptionConfig,
                badTypeConfig: BadAttributeTypeExceptionConfig,
                config: AttributeConfig) {

  /**
   * A sample attribute: a text compared with == and != to texts, a number compared with >, >=, < and <= to
   * numbers. Comparing it with a value of the other type throws BadAttributeTypeException.
   */
  class AttributeValue(name: String, value: Any) {
    /**
     * Overloads == for a String argument, so ATTRIBUTE("sex") == "F" resolves to this typed
     * comparison of the stored text.
     */
    def ==(other: String): Boolean = text(other) == other

    def !=(other: String): Boolean = text(other) != other

    /**
     * Any java.lang.Number is accepted, Integer or Double alike. For example, a stored 42 compared
     * with > 40.5 becomes 42.0 > 40.5, which is true.
     */
    def >(other: Double): Boolean = number(other) > other

    def >=(other: Double): Boolean = number(other) >= other

    def <(other: Double): Boolean = number(other) < other

    def <=(other: Double): Boolean = number(other) <= other

    private def text(comparedWith: Any): String = value match {
      case text: String => text
      case _ => throw new BadAttributeTypeException(badTypeConfig, name, value, comparedWith)
    }

    private def number(comparedWith: Any): Double = value match {
      case number: Number => number.doubleValue
      case _ => throw new BadAttributeTypeException(badTypeConfig, name, value, comparedWith)
    }
  }

  /** The attribute's value; pushes it. An absent attribute throws AttributeNotFoundException. */
  def ATTRIBUTE(name: String): AttributeValue = {
    // The map is requested anew on each ATTRIBUTE call. The throw sits in getOrElse's by-name
    // default, so it runs only when the name is absent.
    val value = sampleFactorMapProducer.getSampleFactorMap.getOrElse(name, throw new AttributeNotFoundException(notFoundConfig, name))
    // The push happens before any comparison, so a BadAttributeTypeException thrown later still
    // finds the value already on the stack.
    conditionValuesStack.push(config.conditionValue(name, value))
    new AttributeValue(name, value)
  }
}
