/*
 * Runs the layer routes through TestApp against the test database. Each test starts from emptied
 * tables, three layers and a small geography drawn as squares: three watersheds, two cities, one
 * department polygon, two quality stations and one piezometer. The expected answers depend on
 * which squares hold which points, so moving a coordinate changes the expected codes.
 */
import anorm._
import dao.itf.LayerDao
import domain.{Layer, ThemeLayer}
import fr.aquasys.rabbitmq.api.LayerRouting._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

class LayerRoutesTest {
  private val wms = Layer(1, "Plan d'eau", 0, "http://wms.test/geo?", Some("PlanEau"))
  private val wms2 = Layer(2, "SAGE", 0, "http://wms.test/zon?", Some("Sage"))
  private val kml = Layer(3, "EPCI", 1, "http://kml.test/epci.kml", Some("EPCI"))

  /**
   * Collects every id at any depth and sorts them, so the order of the answer's array does not
   * matter.
   */
  private def ids(answer: JsValue): Seq[Int] = (answer \\ "id").map(_.as[Int]).sorted

  /**
   * Builds a closed KML ring; square(0, 0, 10) has the corners (0,0), (10,0), (10,10) and (0,10),
   * then repeats (0,0) to close it.
   */
  private def square(x: Double, y: Double, size: Double): String =
    s"<Polygon><outerBoundaryIs><LinearRing><coordinates>$x,$y ${x + size},$y ${x + size},${y + size} $x,${y + size} $x,$y" +
      "</coordinates></LinearRing></outerBoundaryIs></Polygon>"

  @Before def fill(): Unit = {
    TestApp.reset()
    Seq(wms, wms2, kml).foreach(TestApp.instance[LayerDao].create)
    // Watersheds A001 and B002 side by side; a five-character code is never considered
    TestApp.instance[Database].withConnection { implicit c =>
      // A001 spans x 0–10 and B002 spans x 20–30, both with y 0–10; C0003 spans -50–50 and so
      // surrounds every other shape.
      Seq(("A001", square(0, 0, 10)), ("B002", square(20, 0, 10)), ("C0003", square(-50, -50, 100))).foreach { case (code, polygon) =>
        SQL"INSERT INTO bassins_versants (code, nom, kml_polygon) VALUES ($code, $code, $polygon)".executeUpdate()
      }
      // City 10001 (department 10) spans 1–4 inside A001, and city 20001 (department 20) spans x
      // 21–24 inside B002.
      Seq(("10001", "10", square(1, 1, 3)), ("20001", "20", square(21, 1, 3))).foreach { case (code, dept, polygon) =>
        SQL"INSERT INTO communes (codecommune, numdept, kml_polygon) VALUES ($code, $dept, $polygon)".executeUpdate()
      }
      // Only department 10 gets a polygon, 0–5 on both axes; department 20 has none.
      val (dept, deptPolygon) = ("10", square(0, 0, 5))
      SQL"INSERT INTO depart_region (code_depart, kml_polygon) VALUES ($dept, $deptPolygon)".executeUpdate()
      // Quality station 11 at (2,2) lies inside A001, city 10001 and department 10. Station 12 at
      // (25,5) lies inside B002 but above city 20001, whose y stops at 4.
      Seq((11, "BSS-Q1", 2.0, 2.0), (12, "BSS-Q2", 25.0, 5.0)).foreach { case (code, bss, x, y) =>
        SQL"INSERT INTO qualitometres (codequalitometre, codebss, nom, x, y) VALUES ($code, $bss, $bss, $x, $y)".executeUpdate()
      }
      // Piezometer 21 at (3,3) lies inside A001 and city 10001.
      val (code, bss, x, y) = (21, "BSS-P1", 3.0, 3.0)
      SQL"INSERT INTO piezometres (codepiezometre, codebss, nom, x, y) VALUES ($code, $bss, $bss, $x, $y)".executeUpdate()
    }
  }

  @Test def readsAllLayers(): Unit =
    assertEquals(Seq(1, 2, 3), ids(TestApp.call(LAYER_ALL_READ, Json.obj())))

  @Test def readsALayerById(): Unit = {
    assertEquals(Json.toJson(kml), TestApp.call(LAYER_ID_READ, Json.obj("id" -> 3)))
    assertEquals(Json.obj("error" -> 404), TestApp.call(LAYER_ID_READ, Json.obj("id" -> 9)))
    // An id sent as a string fails decoding, so the route answers the 400 object instead of
    // throwing.
    assertEquals(Json.obj("error" -> 400), TestApp.call(LAYER_ID_READ, Json.obj("id" -> "three")))
  }

  @Test def readsLayersByName(): Unit =
    assertEquals(Seq(2), ids(TestApp.call(LAYER_NAME_READ, Json.obj("name" -> "SAGE"))))

  @Test def readsLayersByUrl(): Unit =
    assertEquals(Seq(1), ids(TestApp.call(LAYER_URL_READ, Json.obj("url" -> "http://wms.test/geo?"))))

  @Test def readsLayersByLayerCode(): Unit =
    assertEquals(Seq(3), ids(TestApp.call(LAYER_READ, Json.obj("layer" -> "EPCI"))))

  /**
   * Layers 1 and 2 have type 0; the message carries a whole type object, of which the controller
   * uses only the code.
   */
  @Test def readsLayersByTypeCode(): Unit = assertEquals(Seq(1, 2), ids(TestApp.call(LAYER_TYPE_READ,
    Json.obj("type" -> Json.obj("code" -> 0, "name" -> "WMS", "description" -> "Web Map Service")))))

  @Test def readsTheLayersOfATheme(): Unit = {
    TestApp.instance[LayerDao].assignLayers(5, Seq(ThemeLayer(None, "Zones", 0, Some("http://wms.test/z?"), Some("Z"), None)))
    val answer = TestApp.call(LAYERS_BY_THEME_READ, Json.obj("id" -> 5))
    assertEquals(Seq("Zones"), (answer \\ "name").map(_.as[String]))
    assertEquals(Seq(5), (answer \\ "theme").map(_.as[Int]))
  }

  /**
   * Reads every station code as a Double, which accepts both 11 and 11.0.
   */
  private def stationCodes(answer: JsValue): Seq[Double] = (answer \\ "stations").flatMap(_ \\ "code").map(_.as[Double])

  /**
   * Reads the code of every watershedKml object at any depth.
   */
  private def watershedCodes(answer: JsValue): Seq[String] = (answer \\ "watershedKml").map(w => (w \ "code").as[String])

  @Test def readsTheWatershedsAndStationsOfACity(): Unit = {
    val quality = TestApp.call(LAYER_KML_BY_CITY_READ, Json.obj("type" -> "quality", "code" -> "10001"))
    assertEquals(Some(square(1, 1, 3)), (quality \ "cityKml").asOpt[String])
    // Station 11 at (2,2) is the only quality station inside A001.
    assertEquals(Seq("A001"), watershedCodes(quality))
    assertEquals(Seq(11.0), stationCodes(quality))
    // The same city asked with type piezometry yields piezometer 21 instead.
    assertEquals(Seq(21.0), stationCodes(TestApp.call(LAYER_KML_BY_CITY_READ, Json.obj("type" -> "piezometry", "code" -> "10001"))))
  }

  @Test def anUnknownStationTypeFailsWhereAWatershedMatches(): Unit = {
    // No city 99999 exists, so the answer holds no watershed and the unknown type causes no
    // failure; with 10001 a watershed matches and the call must throw, naming the type.
    assertEquals(Seq(), watershedCodes(TestApp.call(LAYER_KML_BY_CITY_READ, Json.obj("type" -> "unknown", "code" -> "99999"))))
    try {
      TestApp.call(LAYER_KML_BY_CITY_READ, Json.obj("type" -> "unknown", "code" -> "10001"))
      fail("an unknown station type was answered")
    } catch { case e: Exception => assertTrue(e.getMessage.contains("unknown")) }
  }

  @Test def readsTheWatershedsAndStationsOfADepartmentWithOrWithoutItsPolygon(): Unit = {
    val withPolygon = TestApp.call(LAYER_KML_BY_DEPT_READ, Json.obj("type" -> "quality", "code" -> "10"))
    // Department 10's square 0–5 overlaps A001 and holds station 11 at (2,2).
    assertEquals((Seq("A001"), Seq(11.0)), (watershedCodes(withPolygon), stationCodes(withPolygon)))
    val fromCities = TestApp.call(LAYER_KML_BY_DEPT_READ, Json.obj("type" -> "quality", "code" -> "20"))
    // Station 12 at (25,5) lies outside city 20001's square but inside B002, so stations are
    // expected by watershed here.
    assertEquals((Seq("B002"), Seq(12.0)), (watershedCodes(fromCities), stationCodes(fromCities)))
  }

  @Test def readsTheStationsOfAWatershed(): Unit = {
    // Watershed A001 with type piezometry gives piezometer 21 at (3,3).
    val answer = TestApp.call(LAYER_KML_BY_WATERSHED_READ, Json.obj("type" -> "piezometry", "code" -> "A001"))
    assertEquals((Seq("A001"), Seq(21.0)), (watershedCodes(answer), stationCodes(answer)))
  }

  @Test def readsTheWatershedOfAStation(): Unit = {
    // The station is given by its BSS code: BSS-Q2 is station 12 at (25,5), inside B002.
    val answer = TestApp.call(LAYER_KML_BY_STATION_READ, Json.obj("type" -> "quality", "code" -> "BSS-Q2"))
    assertEquals((Seq("B002"), Seq(12.0)), (watershedCodes(answer), stationCodes(answer)))
    // An unknown code gives a WatershedStation with both fields empty, which the controller
    // answers as 404.
    assertEquals(Json.obj("error" -> 404), TestApp.call(LAYER_KML_BY_STATION_READ, Json.obj("type" -> "quality", "code" -> "none")))
  }
}
