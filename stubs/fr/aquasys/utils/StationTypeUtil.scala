// Stand-in for the maker's StationTypeUtil (fr.aquasys.utils), which is served nowhere: a station
// type named by its string, and the four types that AnormLayerDao matches.
package fr.aquasys.utils

object StationTypeUtil {
  case class StationType(name: String)

  val QUALITY = StationType("quality")
  val PIEZOMETRY = StationType("piezometry")
  val PLUVIOMETRY = StationType("pluviometry")
  val HYDROMETRY = StationType("hydrometry")
}
