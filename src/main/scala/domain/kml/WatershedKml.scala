/*
 * Turns a database row into a WatershedKml with an anorm parser, and reads and writes that case
 * class as JSON with Play.
 */
package domain.kml

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, OFormat, Reads}

case class WatershedKml(code:Option[String], name : Option[String], kml:Option[String])
object WatershedKml {
  //reader
  implicit val reads: Reads[WatershedKml] =Json.reads[WatershedKml]

  //parser
  val parser:RowParser[WatershedKml] = {
  // Each column is read as Option, so a SQL NULL yields None rather than a parse failure; the name
  // comes from column "nom".
  get[Option[String]]("code") ~
    get[Option[String]]("nom")~
    get[Option[String]]("kml_polygon") map {
      case code~name~kml=>WatershedKml(code,name,kml)
    }
  }

  //writer
  implicit val format: OFormat[WatershedKml] =Jsonx.formatCaseClass[WatershedKml]
}
