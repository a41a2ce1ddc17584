package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ClassificationDescriptionStack
import bd.nexus.eventautomaticclassification.dsl.impl.keyword.IF.ifThenElseStack

import scala.language.experimental.macros
import scala.reflect.macros.blackbox

/**
 * ELSE { ... } takes the condition of the last IF off ifThenElseStack and runs its block when the
 * condition does not hold, inside a description entry made of the negated condition.
 */
object ELSE {

  /** The expansion uses the classificationDescriptionStack val of the scope the ELSE is written in. */
  def apply(block: => Unit): Unit = macro elseImpl

  def elseImpl(c: blackbox.Context)(block: c.Tree): c.Tree = {
    import c.universe._
    q"_root_.bd.nexus.eventautomaticclassification.dsl.impl.keyword.ELSE.run(classificationDescriptionStack)($block)"
  }

  def run(classificationDescriptionStack: ClassificationDescriptionStack)(block: => Unit): Unit = {
    val condition = ifThenElseStack.stack.remove(ifThenElseStack.stack.size - 1)
    if (!condition.holds) {
      classificationDescriptionStack.inEntry(condition.conditionText, condition.conditionValues, negated = true) {
        ifThenElseStack.runBlock(block)
      }
    }
  }
}
