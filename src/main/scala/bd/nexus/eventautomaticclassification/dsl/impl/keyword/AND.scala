package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import scala.language.implicitConversions

/** Gives Booleans and conditions the short-circuit `a AND b`. */
object AND {

  class ObjectThatExposesANDMethod(condition: () => Boolean) {
    /** The right condition is evaluated only when the left one holds. */
    def AND(otherCondition: () => Boolean): Boolean = condition() && otherCondition()
  }

  implicit def booleanToObjectThatExposesANDMethod(b: Boolean): ObjectThatExposesANDMethod = new ObjectThatExposesANDMethod(() => b)

  implicit def function0BooleanToObjectThatExposesANDMethod(f: () => Boolean): ObjectThatExposesANDMethod = new ObjectThatExposesANDMethod(f)
}
