package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import bd.nexus.eventautomaticclassification.dsl.ClassificationDescriptionStack

import scala.language.experimental.macros
import scala.language.implicitConversions
import scala.reflect.macros.blackbox

/**
 * CASE { condition } { block } runs the block when the condition holds, inside a description entry
 * made of the condition.
 */
object CASE {

  /** Lifts a Boolean expression, evaluated on each call, into a condition. */
  implicit def callByNameToFunction0(condition: => Boolean): () => Boolean = () => condition

  /** The expansion uses the classificationDescriptionStack val of the scope the CASE is written in. */
  def CASE(condition: () => Boolean)(block: => Unit): Unit = macro caseImpl

  def caseImpl(c: blackbox.Context)(condition: c.Tree)(block: c.Tree): c.Tree = {
    import c.universe._
    val conditionText = IF.conditionText(c)(condition)
    q"_root_.bd.nexus.eventautomaticclassification.dsl.impl.keyword.CASE.run(classificationDescriptionStack, $condition, $conditionText)($block)"
  }

  def run(classificationDescriptionStack: ClassificationDescriptionStack, condition: () => Boolean, conditionText: String)(block: => Unit): Unit = {
    val (holds, conditionValues) = classificationDescriptionStack.evaluate(condition)
    if (holds) {
      classificationDescriptionStack.inEntry(conditionText, conditionValues, negated = false)(block)
    }
  }
}
