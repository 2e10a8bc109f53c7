package controllers

import javax.inject.{Inject, Singleton}

import domain.KMLExport
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

@Singleton
class KMLExportController @Inject()(protected val logUtil: LogUtil) extends MessageReader {

  // A Placemark for each station with both coordinates, named after the station or else its code
  def getKMLExport(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    read(message, KMLExport.jsonFormat, "export KML") { export =>
      val placemarks = for {
        station <- export.stations
        x <- station.x
        y <- station.y
      } yield
        <Placemark>
          <name>{station.name.getOrElse(if (station.code.isWhole) station.code.toLong.toString else station.code.toString)}</name>
          <Point><coordinates>{s"$x,$y"}</coordinates></Point>
        </Placemark>
      val document =
        <kml xmlns="http://www.opengis.net/kml/2.2">
          <Document>
            <name>{export.name}</name>
            {placemarks}
          </Document>
        </kml>
      Json.obj("kml" -> ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + document.toString())).toString()
    }
}
