// Small working replacement of outside code (the legacy region annotations): only the members this project calls.
package legacy.bd.nexus.data

object AnnotatedRegions {

  /** The annotation of a region: the name of the repeatable CNVs list it comes from. */
  class RegionData(val listName: String)
}
