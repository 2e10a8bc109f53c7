/*
 * Sends three stations to the KML export route and parses the returned document. The station
 * without a y coordinate must be dropped. The unnamed station must be named by its integer code,
 * giving "21" and not "21.0". The characters < and & in names must survive the XML round trip.
 */
import domain.kml.Station
import fr.aquasys.rabbitmq.api.LayerRouting.LAYER_KML_EXPORT
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

import scala.xml.XML

class KMLExportTest {

  @Test def exportsTheStationsWithCoordinatesAsPlacemarks(): Unit = {
    val stations = Seq(
      Station("qualito", 11, Some("BSS-Q1"), Some("Source <Nord> & Sud"), Some(2.5), Some(44.1)),
      Station("piezo", 21, None, None, Some(-1.25), Some(47.0)),
      Station("pluvio", 31, None, Some("Sans coordonnées"), Some(3.0), None))
    val answer = TestApp.call(LAYER_KML_EXPORT, Json.obj("name" -> "Export & co", "stations" -> stations))
    val kml = XML.loadString((answer \ "kml").as[String])
    assertEquals("Export & co", (kml \ "Document" \ "name").text)
    val placemarks = (kml \\ "Placemark").map(p => ((p \ "name").text, (p \\ "coordinates").text))
    assertEquals(Seq(("Source <Nord> & Sud", "2.5,44.1"), ("21", "-1.25,47.0")), placemarks)
  }
}
