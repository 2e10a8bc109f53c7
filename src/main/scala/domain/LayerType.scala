/*
 * Reads a layer type from JSON; name and description are required.
 */
package domain

import play.api.libs.json.{Json, Reads}

case class LayerType(code: Int, name: String, description: String)

object LayerType {
  implicit val layerTypeReads: Reads[LayerType] = Json.reads[LayerType]
}
