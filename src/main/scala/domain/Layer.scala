/*
 * Converts map layers between database rows and JSON: a row parser builds a Layer from table
 * columns, Writes and Reads map it to and from JSON, and single-key readers pick fields out of
 * partial input.
 */
package domain

import anorm._
import anorm.JodaParameterMetaData._
import anorm.SqlParser.get
import play.api.libs.functional.syntax._
import play.api.libs.json._

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import play.api.libs.json.JodaWrites._
import play.api.libs.json.JodaReads._

case class Layer(id: Int, name: String, typeLayer: Int, url: String, layer: Option[String], source: Option[String] = None, projection: Option[String] = None)

object Layer {
  implicit val layerWrites: Writes[Layer] = Jsonx.formatCaseClass[Layer]

  /**
   * Each of these readers takes one top-level key, so they can be used alone or combined.
   */
  val idRead: Reads[Int] = ( JsPath \ "id" ).read[Int]
  val urlRead: Reads[String] = ( JsPath \ "url" ).read[String]
  val nameRead: Reads[String] = ( JsPath \ "name" ).read[String]
  val codeLayerRead: Reads[String] = ( JsPath \ "layer" ).read[String]
  val typeRead: Reads[LayerType] = ( JsPath \ "type" ).read[LayerType]
  val layerRead:Reads[Layer] =   Json.reads[Layer]
  /**
   * Column names differ from field names, so nom maps to name and lien maps to url. The last three
   * columns give None when NULL, while NULL in any of the first four fails the row.
   */
  implicit val parser: RowParser[Layer] = {
      get[Int]("id") ~
      get[String]("nom") ~
      get[Int]("typecouche") ~
      get[String]("lien") ~
      get[Option[String]]("codecouches") ~
      get[Option[String]]("source") ~
      get[Option[String]]("projection") map {
      case id ~ name ~ typeLayer ~ url ~ layer ~ source ~ projection => Layer(id, name, typeLayer, url, layer, source, projection)
    }
  }

}
