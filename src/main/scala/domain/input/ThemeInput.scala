/*
 * Turns database rows, ThemeAquaDB values and JSON into ThemeInput records, and writes ThemeInput
 * back to JSON.
 */
package domain.input

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import domain.{ThemeAquaDB, ThemeLayer}
import play.api.libs.json.{Json, Reads, Writes, __}
import play.api.libs.functional.syntax._

case class ThemeInput(id: Option[Int] = None, color: Option[String], themeOrder: Option[Int], name: String)

object ThemeInput {

  // The database columns carry French names
  implicit val parser: RowParser[ThemeInput] = {
    // A null id, couleur or ordre gives None, but a null nom makes the row fail to parse.
    get[Option[Int]]("id") ~
      get[Option[String]]("couleur") ~
      get[Option[Int]]("ordre") ~
      get[String]("nom") map {
      case id ~ color ~ themeOrder ~ name => ThemeInput(id, color, themeOrder, name)
    }
  }

  def toThemeInput(themeAquaDB: ThemeAquaDB): ThemeInput = {
    ThemeInput(
      id = Option(themeAquaDB.id),
      color = themeAquaDB.color,
      themeOrder = themeAquaDB.themeOrder,
      name = themeAquaDB.title
    )
  }

  implicit val themeReads: Reads[ThemeInput] = Json.reads[ThemeInput]

  /**
   * Reads the theme fields and the layers key from the same JSON object; a missing or null layers
   * gives None.
   */
  implicit val themeLayersReads: Reads[(ThemeInput, Option[Seq[ThemeLayer]])] = (
    __.read[ThemeInput] and
      (__ \ "layers").readNullable[Seq[ThemeLayer]]
  ).tupled

  /**
   * Fails when id is absent or not an integer.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
  implicit val themeInputWrites: Writes[ThemeInput] = Jsonx.formatCaseClass[ThemeInput]
}
