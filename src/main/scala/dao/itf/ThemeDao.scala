/*
 * Declares theme data access: lookups by id or user authorization, plus create, update and delete.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormThemeDao
import domain.Theme
import domain.output.ThemeOutput

/**
 * Guice injects AnormThemeDao wherever this trait is requested without an explicit binding.
 */
@ImplementedBy(classOf[AnormThemeDao])
trait ThemeDao {

  def getThemes(): Seq[Theme]

  def getTheme(id: Int): Option[Theme]

  def getThemesAuthorizations(users: Seq[String]): Seq[Theme]

  def getThemeAuthorizations(id: Option[Int], user: String): Option[ThemeOutput]

  def updateTheme(theme: Theme): Int

  def createTheme(theme: Theme): Option[Theme]

  def deleteTheme(id: Int): Int

}
