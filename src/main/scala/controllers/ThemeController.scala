/*
 * Serves theme requests in which each handler validates an incoming JSON message with a Reads and
 * returns a JSON string. Failures come back as an object with a numeric "error" code: 400 for a
 * message that fails validation, 404 for a theme not found, 401 for a missing id or an id
 * conflict, and 500 for a failed creation. Theme rows go through ThemeDao, their layer links
 * through LayerDao, and UserDao supplies habilitations for authorization lookups. Separately,
 * insertAquaDBThemes pulls themes over HTTP from a configured URL and stores each one, blocking
 * the calling thread.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.{LayerDao, ThemeDao}
import domain.input.ThemeInput
import domain.output.ThemeOutput._
import domain.{Theme, ThemeAquaDB}
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.libs.json._
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class ThemeController @Inject()(themeDao: ThemeDao,
                                layerDao: LayerDao,
                                logUtil: LogUtil,
                                userDao: UserDao,
                                ws: WSClient,
                                configuration: Configuration) {

  def insertAquaDBThemes(): Unit = {
    val url = configuration.get[String]("aquadb.themes.url")
    logUtil.info("Calling AquaDB to get themes")
    // The request timeout and the Await limit are both five minutes, so the call blocks for at
    // most that long. If the future fails or times out, Await throws, and this method does not
    // catch it.
    val response = Await.result(ws.url(url).withRequestTimeout(5 minutes).get(), 5 minutes)
    response.status match {
      case 200 =>
        logUtil.info("Creating AquaDB themes")
        val themesAquaDB = ThemeAquaDB.toSeqThemeAquaDB(response.body)
        // Themes are converted and created one at a time, in the order of the parsed sequence.
        themesAquaDB.foreach(t => themeDao.createTheme(Theme.toTheme(t)))
        logUtil.info("AquaDB themes created")
      case status =>
        logUtil.error(s"Unable to get AquaDB themes. Status : $status, Error : ${response.body}")
    }
  }

  /**
   * The message, headers, module and user are ignored, so every caller gets the full theme list.
   */
  def getThemes(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val themesDB = themeDao.getThemes()
    Json.toJson(themesDB).toString()
  }

  def getTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The reader yields an Option, so a valid message without an id gives 401, while an
    // unparseable message gives 400.
    message.validate(Theme.idRead).fold(
      error => { logUtil.error(s"Can't get theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      read => read match {
        case Some(id) =>
          val theme = themeDao.getTheme(id)
          theme match {
            case Some(theme) => Json.toJson(theme).toString()
            case None => Json.obj("error" -> 404).toString()
          }
        case None => Json.obj("error" -> 401).toString()})
  }

  def getThemesAuthorizations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userRead).fold(
      error => { logUtil.error(s"Can't get themes authorizations :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      read =>
        if(module == "Observatoire") {
          val userHabilitations = userDao.getAllUserHabilitations(read)
          val userApplicativeLogins = userDao.getAllApplicative
            .filter(u => userHabilitations.exists(habilitation => habilitation.habilitation.toLowerCase.equals(u.login.toLowerCase)))
            .map(u => u.login)
          val allLogins = userApplicativeLogins ++ List[String](read)
          val authorizedThemes = themeDao.getThemesAuthorizations(allLogins)

          // An empty authorization result falls back to every theme, so a user with no
          // authorization rows sees all themes instead of none.
          if(authorizedThemes.isEmpty) {
            val themes = themeDao.getThemes()
            Json.toJson(themes).toString()
          } else Json.toJson(authorizedThemes).toString()
        } else {
          val authorizedThemes = themeDao.getThemesAuthorizations(List[String](read))

          if(authorizedThemes.isEmpty) {
            val themes = themeDao.getThemes()
            Json.toJson(themes).toString()
          } else Json.toJson(authorizedThemes).toString()

        }
    )
  }

  def getThemeAuthorizations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userIdRead).fold(
      error => { logUtil.error(s"Can't get theme authorizations :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      read => {
        // The two values read from the message are passed in order to the DAO lookup. A found
        // result is mapped through toThemeOutputInit before serialization.
        val themeAuthorizations = themeDao.getThemeAuthorizations(read._1, read._2)
        themeAuthorizations match {
          case Some(themeAuth) =>
            val themeOutput = toThemeOutputInit(themeAuth)
            Json.toJson(themeOutput).toString()
          case None => Json.obj("error" -> 404).toString()
        }
      })
  }

  def updateTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(ThemeInput.themeLayersReads).fold(
      error => { logUtil.error(s"Can't update theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      read => {
        val theme = read._1
        // A missing layer list becomes an empty list, so assignLayers is still called.
        val layers = read._2.getOrElse(List())
        theme.id match {
          // Updating needs both an id in the input and an existing theme with that id. Either one
          // missing gives 401.
          case Some(id) =>
            val oldTheme = themeDao.getTheme(id)
            oldTheme match {
              case Some(_) =>
                val themeToUpdate = Theme.toTheme(theme)
                val res = themeDao.updateTheme(themeToUpdate)
                // Layers are assigned whatever count updateTheme returns, and that count is echoed
                // under "update" with "insert" fixed at 0.
                layerDao.assignLayers(id, layers)
                new JsObject( Map("update" -> JsNumber(res), "insert" -> JsNumber(0), "id" -> JsNumber(id))).toString()
              case None => Json.obj("error" -> 401).toString()
            }
          case None => Json.obj("error" -> 401).toString()
        }
      })
  }

  def deleteTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(ThemeInput.idRead).fold(
      error => { logUtil.error(s"Can't delete theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      id => {
        // The DAO's delete count is reported under the "update" key.
        val res = themeDao.deleteTheme(id)
        new JsObject( Map("update" -> JsNumber(res), "insert" -> JsNumber(0))).toString()
      })
  }

  def createTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(ThemeInput.themeLayersReads).fold(
      error => { logUtil.error(s"Can't get theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      read => {
        val themeInput = read._1
        val layers = read._2.getOrElse(List())
        val theme = Theme.toTheme(themeInput)
        // An input that carries the id of an existing theme is refused with 401. An input without
        // an id always goes on to creation.
        val oldTheme = themeInput.id match {
          case Some(id) => themeDao.getTheme(id)
          case _ => None
        }
        oldTheme match {
          case Some(_) => Json.obj("error" -> 401).toString()
          case None =>
            themeDao.createTheme(theme) match {
              case None => Json.obj("error" -> 500).toString()
              case Some(createdTheme) =>
                // This relies on the created theme carrying its generated id, which is then used
                // to link the layers.
                layerDao.assignLayers(createdTheme.id.get, layers)
                Json.toJson(createdTheme).toString()
            }
        }
      })
  }
}
