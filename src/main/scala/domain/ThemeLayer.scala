/*
 * A layer record with optional id, url and theme id, plus JSON conversion and an Anorm row parser
 * that maps database column names onto its fields.
 */
package domain

import play.api.libs.json.{Format, Json}

import anorm.SqlParser.get
import anorm.~

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class ThemeLayer(
  id: Option[Int],
  name: String,
  typeLayer: Int,
  url: Option[String],
  layer: Option[String],
  theme: Option[Long],
  projection: Option[String] = None,
  source: Option[String] = None )

object ThemeLayer {
  /**
   * Jsonx builds both reads and writes, so this implicit is a full Format despite its name.
   */
  implicit val writes: Format[ThemeLayer] = Jsonx.formatCaseClass[ThemeLayer]
  val read = Json.reads[ThemeLayer]
  implicit val parser = {
    // Queries must select columns under these names; a null nom or typecouche fails the row parse.
    get[Option[Int]]("id") ~
      get[String]("nom") ~
      get[Int]("typecouche") ~
      get[Option[String]]("lien") ~
      get[Option[String]]("codecouches") ~
      get[Option[Long]]("idtheme") ~
      get[Option[String]]("projection") ~
      get[Option[String]]("source") map {
        case id ~ name ~ typeLayer ~ url ~ layer ~ theme ~ projection ~ source  =>
          ThemeLayer(id, name, typeLayer, url, layer, theme, projection, source)
      }
  }

}
