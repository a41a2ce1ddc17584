// Small working replacement of outside code (the legacy region model): only the members this project calls.
package legacy.bd.cgh

/** A region carrying a value. */
trait ValuedRegion[+T] {
  def getRegion: ChromosomeRegion

  def getValue: T
}

class ObjectValuedRegion[T](region: ChromosomeRegion, value: T) extends ValuedRegion[T] {
  override def getRegion: ChromosomeRegion = region

  override def getValue: T = value

  override def toString: String = s"$region=$value"
}
