/*
 * Answers reads and writes on the links between layers and themes. Each handler decodes its
 * message through MessageReader.read and delegates to LayerThemeDao. Layers read together with a
 * theme are reshaped by LayerThemeOutput.toLayerThemeOutput before being written. Writes answer a
 * small count object {update, insert} holding the row count the DAO reports.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.LayerThemeDao
import domain.LayerTheme
import domain.output.LayerThemeOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

@Singleton
class LayerThemeController @Inject()(layerThemeDao: LayerThemeDao, protected val logUtil: LogUtil) extends MessageReader {

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(layerThemeDao.getAll()).toString()

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The DAO gives one pair per link, plus a None theme for an unlinked layer, so a layer linked
    // to two themes appears twice.
    Json.toJson(layerThemeDao.getLayersWithTheme().map {
      case (layer, themeId) => LayerThemeOutput.toLayerThemeOutput(layer, themeId)
    }).toString()

  def getByLayerId(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, LayerTheme.idRead, "get layer themes by layer")(id => Json.toJson(layerThemeDao.getByLayerId(id)).toString())

  def getByTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, LayerTheme.themeRead, "get layer themes by theme")(id => Json.toJson(layerThemeDao.getByTheme(id)).toString())

  def getLayer(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, LayerTheme.layerIdThemeRead, "get layer of theme") { case (layerId, themeId) =>
      // The join only returns a layer linked to this theme, so the theme id from the message is
      // attached as Some; no match answers 404.
      layerThemeDao.getLayer(layerId, themeId)
        .map(layer => Json.toJson(LayerThemeOutput.toLayerThemeOutput(layer, Some(themeId))).toString())
        .getOrElse(notFound)
    }

  def createLayerTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The insert count goes in the insert slot, so one new link answers {"update":0,"insert":1}.
    read(message, LayerTheme.layerThemeReads, "create layer theme")(layerTheme => written(0, layerThemeDao.create(layerTheme)))

  def updateLayerTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Only the order changes; a link that does not exist answers update 0.
    read(message, LayerTheme.layerThemeReads, "update layer theme")(layerTheme => written(layerThemeDao.update(layerTheme), 0))

  def deleteLayerTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // A delete's row count is reported in the update slot, so one removed link answers
    // {"update":1,"insert":0}.
    read(message, LayerTheme.layerThemeReads, "delete layer theme")(layerTheme => written(layerThemeDao.delete(layerTheme), 0))

  private def written(update: Int, insert: Int): String = Json.obj("update" -> update, "insert" -> insert).toString()
}
