/*
 * Reads a theme row joined with per-area visibility columns and writes it to JSON. The parser
 * chains Theme.parser with ten nullable boolean columns. A query feeding it must therefore select
 * the theme's columns and all ten visibility columns under these names. toThemeOutputInit turns
 * every unset visibility into true and leaves the set ones unchanged.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Theme
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * A theme with what a user may see of it; a visibility is None where its column is null.
 */
case class ThemeOutput(id: Option[Int], color: Option[String], themeOrder: Option[Int], name: String, isAquaDBTheme: Boolean,
                       visible: Option[Boolean],
                       visibleAccueil: Option[Boolean],
                       visibleHydro: Option[Boolean],
                       visibleInstallation: Option[Boolean],
                       visiblePiezo: Option[Boolean],
                       visiblePluvio: Option[Boolean],
                       visibleQualito: Option[Boolean],
                       visibleReferentiels: Option[Boolean],
                       visibleUnitesDistrib: Option[Boolean],
                       visibleUnitesProd: Option[Boolean])

object ThemeOutput {
  implicit val parser: RowParser[ThemeOutput] = {
    Theme.parser ~
      get[Option[Boolean]]("visible") ~
      get[Option[Boolean]]("visibleaccueil") ~
      get[Option[Boolean]]("visiblehydro") ~
      get[Option[Boolean]]("visibleinstallation") ~
      get[Option[Boolean]]("visiblepiezo") ~
      get[Option[Boolean]]("visiblepluvio") ~
      get[Option[Boolean]]("visiblequalito") ~
      get[Option[Boolean]]("visiblereferentiels") ~
      get[Option[Boolean]]("visibleunitesdistrib") ~
      get[Option[Boolean]]("visibleunitesprod") map {
      // The pattern order must follow the ~ chain. All ten are Option[Boolean], so swapping two
      // names here would swap their visibilities without any compile error.
      case theme ~ visible ~ accueil ~ hydro ~ installation ~ piezo ~ pluvio ~ qualito ~ referentiels ~ unitesDistrib ~ unitesProd =>
        ThemeOutput(theme.id, theme.color, theme.themeOrder, theme.name, theme.isAquaDBTheme, visible, accueil, hydro,
          installation, piezo, pluvio, qualito, referentiels, unitesDistrib, unitesProd)
    }
  }

  implicit val themeOutputWrites: Writes[ThemeOutput] = Jsonx.formatCaseClass[ThemeOutput]

  /**
   * Requires a login field holding a string.
   */
  val userRead: Reads[String] = (__ \ "login").read[String]

  /**
   * The id may be absent or null and then gives None, while login is required; {"login":"admin"}
   * gives (None, "admin").
   */
  val userIdRead: Reads[(Option[Int], String)] = ((__ \ "id").readNullable[Int] and userRead).tupled

  // No restriction means visible: every null visibility becomes true
  def toThemeOutputInit(theme: ThemeOutput): ThemeOutput = {
    // orElse keeps a stored false: Some(false) stays Some(false), and None becomes Some(true).
    val visibleByDefault = (visibility: Option[Boolean]) => visibility.orElse(Some(true))
    theme.copy(
      visible = visibleByDefault(theme.visible),
      visibleAccueil = visibleByDefault(theme.visibleAccueil),
      visibleHydro = visibleByDefault(theme.visibleHydro),
      visibleInstallation = visibleByDefault(theme.visibleInstallation),
      visiblePiezo = visibleByDefault(theme.visiblePiezo),
      visiblePluvio = visibleByDefault(theme.visiblePluvio),
      visibleQualito = visibleByDefault(theme.visibleQualito),
      visibleReferentiels = visibleByDefault(theme.visibleReferentiels),
      visibleUnitesDistrib = visibleByDefault(theme.visibleUnitesDistrib),
      visibleUnitesProd = visibleByDefault(theme.visibleUnitesProd))
  }
}
