/*
 * Models a map theme and builds it from database rows, from user input, or from a theme of the
 * external themes source.
 */
package domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.input.ThemeInput
import play.api.libs.json._

case class Theme(id: Option[Int], color: Option[String], themeOrder: Option[Int], name: String, isAquaDBTheme: Boolean)

object Theme {
  implicit val parser: RowParser[Theme] = {
    get[Option[Int]]("id") ~
      get[Option[String]]("couleur") ~
      get[Option[Int]]("ordre") ~
      get[String]("nom") ~
      get[Boolean]("themeaquadb") map {
      case id ~ color ~ themeOrder ~ name ~ isAquaDBTheme => Theme(id, color, themeOrder, name, isAquaDBTheme)
    }
  }

  implicit val themeWrites: Writes[Theme] = Jsonx.formatCaseClass[Theme]

  /**
   * A missing or null id reads as None.
   */
  val idRead: Reads[Option[Int]] = (__ \ "id").readNullable[Int]

  /**
   * Input themes are never source themes, so the flag is false.
   */
  def toTheme(theme: ThemeInput): Theme = Theme(theme.id, theme.color, theme.themeOrder, theme.name, isAquaDBTheme = false)

  /**
   * A source theme goes through ThemeInput first, and then its flag is switched to true.
   */
  def toTheme(theme: ThemeAquaDB): Theme = toTheme(ThemeInput.toThemeInput(theme)).copy(isAquaDBTheme = true)
}
