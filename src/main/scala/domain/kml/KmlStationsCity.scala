/*
 * Pairs an optional city KML string with its watershed stations, convertible to and from JSON.
 */
package domain.kml

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.{Json, OFormat, Reads}

case class KmlStationsCity(cityKml: Option[String], watershedStation: Seq[WatershedStation])

object KmlStationsCity {
  implicit val reads: Reads[KmlStationsCity] = Json.reads[KmlStationsCity]
  /**
   * Jsonx builds a combined reader and writer, while Json.reads gives reading only.
   */
  implicit val format: OFormat[KmlStationsCity] = Jsonx.formatCaseClass[KmlStationsCity]
}
