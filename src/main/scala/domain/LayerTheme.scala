/*
 * Links a layer to a theme and converts links between database rows, JSON and message fields.
 */
package domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The link of a layer to a theme, with the layer's position within that theme.
 */
case class LayerTheme(layerId: Int, theme: Option[Int], order: Option[Int])

object LayerTheme {
  /**
   * Null idtheme and ordre columns become None.
   */
  implicit val parser: RowParser[LayerTheme] = {
    get[Int]("idcouche") ~
      get[Option[Int]]("idtheme") ~
      get[Option[Int]]("ordre") map {
      case layerId ~ theme ~ order => LayerTheme(layerId, theme, order)
    }
  }

  implicit val format: OFormat[LayerTheme] = Jsonx.formatCaseClass[LayerTheme]

  val idRead: Reads[Int] = (__ \ "layerId").read[Int]
  val themeRead: Reads[Int] = (__ \ "theme").read[Int]
  /**
   * Both fields must be present as integers; {"layerId":1,"theme":1} gives (1, 1).
   */
  val layerIdThemeRead: Reads[(Int, Int)] = (idRead and themeRead).tupled
  /**
   * Json.reads treats a missing theme or order as None, since both fields are Options.
   */
  val layerThemeReads: Reads[LayerTheme] = Json.reads[LayerTheme]
}
