package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import scala.language.implicitConversions

/** Gives Booleans and conditions the short-circuit `a OR b`. */
object OR {

  class ObjectThatExposesORMethod(condition: () => Boolean) {
    /** The right condition is evaluated only when the left one does not hold. */
    def OR(otherCondition: () => Boolean): Boolean = condition() || otherCondition()
  }

  implicit def booleanToObjectThatExposesORMethod(b: Boolean): ObjectThatExposesORMethod = new ObjectThatExposesORMethod(() => b)

  implicit def function0BooleanToObjectThatExposesORMethod(f: () => Boolean): ObjectThatExposesORMethod = new ObjectThatExposesORMethod(f)
}
