/*
 * Pairs an optional watershed KML with optional stations, and reads and writes the pair as JSON.
 */
package domain.kml

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Json

/**
 * Both fields default to None, so either part can be left out when building one in code.
 */
case class WatershedStation(watershedKml: Option[WatershedKml] = None, stations: Option[Seq[Station]] = None)

object WatershedStation {
  implicit val reads = Json.reads[WatershedStation]
  implicit val format = Jsonx.formatCaseClass[WatershedStation]
}
