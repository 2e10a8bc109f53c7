/*
 * Runs the layer–theme routes through TestApp. Each test starts with layers 1 and 2, themes 1 and
 * 2, and the links 1→1 and 2→2, both with order 1. The tests cover plain reads, reads joined with
 * layers, and the counts that create, update and delete report.
 */
import dao.itf.{LayerDao, LayerThemeDao, ThemeDao}
import domain.{Layer, LayerTheme, Theme}
import fr.aquasys.rabbitmq.api.LayerRouting._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.{JsObject, Json}

class LayerThemeRoutesTest {
  private val layer = Layer(1, "Plan d'eau", 0, "http://wms.test/geo?", Some("PlanEau"))
  /**
   * The link 1→1 appears both as a model and as JSON, so answers can be compared directly with
   * linkJson.
   */
  private val link = LayerTheme(1, Some(1), Some(1))
  private val linkJson = Json.obj("layerId" -> 1, "theme" -> 1, "order" -> 1)

  @Before def fill(): Unit = {
    TestApp.reset()
    // Layer 2 has no layer code, which the joined output shows as an empty string.
    Seq(layer, Layer(2, "SAGE", 0, "http://wms.test/zon?", None)).foreach(TestApp.instance[LayerDao].create)
    Seq(1, 2).foreach(id => TestApp.instance[ThemeDao].createTheme(Theme(Some(id), None, None, s"Theme $id", isAquaDBTheme = false)))
    TestApp.instance[LayerThemeDao].create(link)
    TestApp.instance[LayerThemeDao].create(LayerTheme(2, Some(2), Some(1)))
  }

  @Test def readsAllLinks(): Unit =
    assertEquals(Json.arr(linkJson, Json.obj("layerId" -> 2, "theme" -> 2, "order" -> 1)), TestApp.call(LAYER_THEME_ALL_READ, Json.obj()))

  @Test def readsEveryLayerWithItsTheme(): Unit = {
    // Adding the link 1→2 makes layer 1 appear once per theme, so three pairs are expected;
    // comparing them as a set ignores their order.
    TestApp.instance[LayerThemeDao].create(LayerTheme(1, Some(2), Some(2)))
    val answer = TestApp.call(LAYER_THEME_ID_ALL_READ, Json.obj())
    assertEquals(Set((1, 1, "PlanEau"), (1, 2, "PlanEau"), (2, 2, "")),
      answer.as[Seq[JsObject]].map(o => ((o \ "id").as[Int], (o \ "themeId").as[Int], (o \ "layer").as[String])).toSet)
  }

  @Test def readsTheLinksOfALayerAndOfATheme(): Unit = {
    assertEquals(Json.arr(linkJson), TestApp.call(LAYER_THEME_BY_LAYER_READ, Json.obj("layerId" -> 1)))
    assertEquals(Json.arr(linkJson), TestApp.call(LAYER_THEME_BY_THEME_READ, Json.obj("theme" -> 1)))
  }

  @Test def readsALayerInATheme(): Unit = {
    val answer = TestApp.call(LAYER_THEME_READ, Json.obj("layerId" -> 1, "theme" -> 1))
    assertEquals((1, 1, "http://wms.test/geo?"), ((answer \ "id").as[Int], (answer \ "themeId").as[Int], (answer \ "url").as[String]))
    // Layer 1 is not linked to theme 2, so the inner join finds nothing and the route answers 404.
    assertEquals(Json.obj("error" -> 404), TestApp.call(LAYER_THEME_READ, Json.obj("layerId" -> 1, "theme" -> 2)))
  }

  @Test def createsUpdatesAndDeletesALink(): Unit = {
    val created = Json.obj("layerId" -> 2, "theme" -> 1, "order" -> 4)
    // Create reports its count under insert; update and delete report theirs under update.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1), TestApp.call(LAYER_THEME_CREATE, created))
    assertEquals(Json.arr(linkJson, created), TestApp.call(LAYER_THEME_BY_THEME_READ, Json.obj("theme" -> 1)))
    // Only order changes; layerId and theme still name the same link, which is what update matches
    // on.
    val updated = created + ("order" -> Json.toJson(7))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), TestApp.call(LAYER_THEME_UPDATE, updated))
    assertEquals(Json.arr(linkJson, updated), TestApp.call(LAYER_THEME_BY_THEME_READ, Json.obj("theme" -> 1)))
    // Delete matches on layerId and theme alone, which leaves link 1→1 as theme 1's only link.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), TestApp.call(LAYER_THEME_DELETE, updated))
    assertEquals(Json.arr(linkJson), TestApp.call(LAYER_THEME_BY_THEME_READ, Json.obj("theme" -> 1)))
  }
}
