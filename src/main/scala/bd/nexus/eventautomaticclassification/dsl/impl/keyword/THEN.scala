package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ClassificationDescriptionStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.IF.ifThenElseStack

import scala.language.experimental.macros
import scala.reflect.macros.blackbox

/**
 * THEN { ... } runs its block when the condition of the last IF holds, inside a description entry
 * made of that condition. The condition stays on ifThenElseStack for the ELSE.
 */
object THEN {

  /** The expansion uses the classificationDescriptionStack val of the scope the THEN is written in. */
  def apply(block: => Unit): Unit = macro thenImpl

  def thenImpl(c: blackbox.Context)(block: c.Tree): c.Tree = {
    import c.universe._
    q"_root_.bd.nexus.eventautomaticclassification.dsl.impl.keyword.THEN.run(classificationDescriptionStack)($block)"
  }

  def run(classificationDescriptionStack: ClassificationDescriptionStack)(block: => Unit): Unit = {
    val condition = ifThenElseStack.stack.last
    if (condition.holds) {
      classificationDescriptionStack.inEntry(condition.conditionText, condition.conditionValues, negated = false) {
        ifThenElseStack.runBlock(block)
      }
    }
  }
}
