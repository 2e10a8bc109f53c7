package domain

import domain.kml.Station
import play.api.libs.json.{Json, OFormat}

/**
 * A named set of stations to export as a KML document.
 */
case class KMLExport(name: String, stations: Seq[Station])

object KMLExport {
  implicit val jsonFormat: OFormat[KMLExport] = Json.format[KMLExport]
}
