package domain

import play.api.libs.json.{Json, Reads}

/**
 * A theme as the themes source answers it.
 */
case class ThemeAquaDB(id: Int, color: Option[String], themeOrder: Option[Int], title: String)

object ThemeAquaDB {
  implicit val themeAquaDBReads: Reads[ThemeAquaDB] = Json.reads[ThemeAquaDB]

  def toSeqThemeAquaDB(body: String): Seq[ThemeAquaDB] = Json.parse(body).as[Seq[ThemeAquaDB]]
}
