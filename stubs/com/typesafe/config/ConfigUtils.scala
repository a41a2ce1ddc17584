// Small working replacement of outside code (a helper beside Typesafe Config): only the members this project calls.
package com.typesafe.config

object ConfigUtils {
  /** Some(value) when the path is set, else None. */
  def eventuallyGet[T](c: Config, path: String): Option[T] =
    if (c.hasPath(path)) Some(c.getValue(path).unwrapped.asInstanceOf[T]) else None
}
