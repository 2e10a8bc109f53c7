/*
 * Answers layer queries carried by messages. Each handler decodes its message with a Reads through
 * MessageReader.read, which answers a 400 error object when decoding fails. It then asks LayerDao
 * and writes the result as a JSON string. All handlers share one signature (message, headers,
 * module, user); headers, module and user go unused here. Lookups that give an Option, or an empty
 * watershed, answer the shared 404 object. List lookups answer an empty array when nothing
 * matches.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.LayerDao
import domain.Layer
import domain.input.ThemeInput
import domain.kml.WatershedStation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class LayerController @Inject()(layerDao: LayerDao, protected val logUtil: LogUtil) extends MessageReader {

  // The station type and the code of the area or station
  val typeCodeRead: Reads[(String, String)] = ((__ \ "type").read[String] and (__ \ "code").read[String]).tupled

  /**
   * Ignores the message and answers every layer as a JSON array.
   */
  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(layerDao.getAll()).toString()

  def getLayerById(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // An unknown id answers {"error":404}; an id that is not an integer fails decoding and answers
    // 400.
    read(message, Layer.idRead, "get layer")(id => layerDao.getById(id).map(Json.toJson(_).toString()).getOrElse(notFound))

  def getLayerByName(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, Layer.nameRead, "get layers by name")(name => Json.toJson(layerDao.getByName(name)).toString())

  def getLayerByUrl(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, Layer.urlRead, "get layers by url")(url => Json.toJson(layerDao.getByUrl(url)).toString())

  def getLayerByLayer(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, Layer.codeLayerRead, "get layers by layer")(layer => Json.toJson(layerDao.getByLayer(layer)).toString())

  def getLayerByType(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Only the code of the decoded layer type is used for the lookup.
    read(message, Layer.typeRead, "get layers by type")(layerType => Json.toJson(layerDao.getByType(layerType.code)).toString())

  def getLayersByTheme(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, ThemeInput.idRead, "get layers by theme")(id => Json.toJson(layerDao.getByThemeId(id)).toString())

  def getKmlAndStationsByCity(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // typeCodeRead needs both type and code as strings, so a numeric code fails decoding and
    // answers 400.
    read(message, typeCodeRead, "get kml and stations by city") { case (stationType, code) =>
      layerDao.getKmlAndStationsByCity(stationType, code).map(Json.toJson(_).toString()).getOrElse(notFound)
    }

  def getKmlAndStationsByDept(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, typeCodeRead, "get kml and stations by department") { case (stationType, code) =>
      // There is no not-found case here: the DAO's sequence is always written, so a department
      // with no match answers [].
      Json.toJson(layerDao.getKmlAndStationsByDept(stationType, code)).toString()
    }

  def getKmlAndStationsByWatershed(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, typeCodeRead, "get kml and stations by watershed") { case (stationType, code) =>
      Json.toJson(layerDao.getKmlAndStationsByWatershed(stationType, code)).toString()
    }

  def getKmlAndStationsByStation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, typeCodeRead, "get kml and stations by station") { case (stationType, code) =>
      layerDao.getKmlAndStationsByStation(stationType, code) match {
        // Both fields None is the only case treated as not found; a result with at least one field
        // set is written as is.
        case WatershedStation(None, None) => notFound
        case watershedStation => Json.toJson(watershedStation).toString()
      }
    }
}
