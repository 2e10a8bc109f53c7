package domain.output

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import domain.Layer
import play.api.libs.json.Writes

/**
  * Structure to hold the data to show between theme and layer
  * @param id Int
  * @param name String
  * @param typeLayer Int
  * @param url String
  * @param layer String
  * @param themeId Option[Int]
  * @param source Option[String]
  * @param projection Option[String]
  */
case class LayerThemeOutput(id: Int, name: String, typeLayer: Int, url: String, layer: String, themeId: Option[Int], source: Option[String], projection: Option[String])

//define how should serialized and deserialized to JSON
object LayerThemeOutput {

  //convert instance of Layer to LayerThemeOutput, an absent layer becomes ""
  def toLayerThemeOutput(layer: Layer, themeId: Option[Int]) =
     // Arguments are positional and several are Strings, so reordering the case class fields still
     // compiles but swaps values; themeId comes from the caller.
     LayerThemeOutput(layer.id, layer.name, layer.typeLayer, layer.url, layer.layer.getOrElse(""), themeId, layer.source, layer.projection)

  /**
   * Declared as Writes, so only JSON serialization is offered implicitly.
   */
  implicit val layerThemeOutputWrites: Writes[LayerThemeOutput] = Jsonx.formatCaseClass[LayerThemeOutput]
}
