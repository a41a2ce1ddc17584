package bd.nexus.eventautomaticclassification.dsl.impl.keyword

import scala.collection.mutable.ArrayBuffer
import scala.language.experimental.macros
import scala.reflect.macros.blackbox

/**
 * IF(condition) evaluates the condition and pushes its result on ifThenElseStack for the THEN and
 * ELSE written on the lines after it.
 */
object IF {

  /** An evaluated IF condition: whether it holds, its text and the values its keywords computed. */
  case class EvaluatedCondition(holds: Boolean, conditionText: String, conditionValues: String)

  /**
   * The conditions of the IFs whose THEN or ELSE are still to come, the innermost last. The
   * Processor clears it before each event.
   */
  object ifThenElseStack {
    val stack = ArrayBuffer[EvaluatedCondition]()

    def push(evaluatedCondition: (Boolean, String), conditionText: String): Unit =
      stack += EvaluatedCondition(evaluatedCondition._1, conditionText, evaluatedCondition._2)

    /**
     * Runs the block, then drops what the IFs inside it pushed, so that an IF with no ELSE does
     * not stand in for the condition an outer ELSE takes.
     */
    def runBlock(block: => Unit): Unit = {
      val size = stack.size
      try block finally stack.reduceToSize(size)
    }
  }

  /** The expansion uses the classificationDescriptionStack val of the scope the IF is written in. */
  def IF(condition: () => Boolean): Unit = macro ifImpl

  def ifImpl(c: blackbox.Context)(condition: c.Tree): c.Tree = {
    import c.universe._
    val conditionText = this.conditionText(c)(condition)
    q"_root_.bd.nexus.eventautomaticclassification.dsl.impl.keyword.IF.ifThenElseStack.push(classificationDescriptionStack.evaluate($condition), $conditionText)"
  }

  /** The condition's text, without the type arguments that the compiler inferred. */
  def conditionText(c: blackbox.Context)(condition: c.Tree): String = {
    import c.universe._
    object withoutInferredTypeArguments extends Transformer {
      override def transform(tree: Tree): Tree = tree match {
        case TypeApply(function, typeArguments) if typeArguments.forall {
          case typeTree: TypeTree => typeTree.original == null
          case _ => false
        } => transform(function)
        case _ => super.transform(tree)
      }
    }
    show(withoutInferredTypeArguments.transform(condition))
  }
}
