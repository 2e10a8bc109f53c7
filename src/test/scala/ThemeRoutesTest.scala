/*
 * Before each test the database is filled with three themes and rows for two users; each test then
 * sends a JSON request under a theme routing key through TestApp.call and checks the JSON answer.
 * The expected ids, counts and visibility flags all follow from the rows that fill inserts, so
 * changing those rows means changing the assertions too. Name lists are compared after sorting, so
 * the order of an answer never matters.
 */
import anorm._
import dao.itf.ThemeDao
import domain.Theme
import fr.aquasys.rabbitmq.api.LayerRouting._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

class ThemeRoutesTest {

  /**
   * This runs before every test and calls TestApp.reset before any insert. Theme 3 is the only
   * theme with isAquaDBTheme true, and the update and delete tests rely on that.
   */
  @Before def fill(): Unit = {
    TestApp.reset()
    Seq(Theme(Some(1), Some("#00f"), Some(1), "Eaux", isAquaDBTheme = false), Theme(Some(2), None, Some(2), "Sols", isAquaDBTheme = false),
      Theme(Some(3), None, Some(0), "Piézomètre", isAquaDBTheme = true)).foreach(TestApp.instance[ThemeDao].createTheme)
    // alice's habilitation names the applicative user appli, who sees theme 2; theme 2 also has a shared row
    TestApp.instance[Database].withConnection { implicit c =>
      // Only appli is flagged in the applicatif column, which is the column the UserDao stub
      // filters on to list applicative users.
      Seq(("alice", false), ("appli", true)).foreach { case (login, applicative) =>
        SQL"INSERT INTO utilisateurs (login, applicatif) VALUES ($login, $applicative)".executeUpdate()
      }
      val (login, habilitation) = ("alice", "APPLI")
      SQL"INSERT INTO utilisateurs_habilitations (login, habilitation) VALUES ($login, $habilitation)".executeUpdate()
      // Each None is bound as SQL NULL. The last row has no login, and it is the row the reads for
      // bob fall back to on theme 2.
      Seq((Some("alice"), 1, Some(false), None), (Some("appli"), 2, None, None), (None, 2, Some(true), Some(false))).foreach {
        case (user, theme, visible, visibleHydro) =>
          SQL"""INSERT INTO utilisateurs_carto (login, idtheme, visible, visiblehydro)
                VALUES ($user, $theme, $visible, $visibleHydro)""".executeUpdate()
      }
    }
  }

  /**
   * The `\\` operator collects every "name" at any depth, so a single theme gives one name and a
   * list gives one name per theme.
   */
  private def names(answer: JsValue): Seq[String] = (answer \\ "name").map(_.as[String]).sorted

  @Test def readsAllThemes(): Unit =
    // The AquaDB theme is listed along with the other two.
    assertEquals(Seq("Eaux", "Piézomètre", "Sols"), names(TestApp.call(THEME_ALL_READ, Json.obj())))

  @Test def readsATheme(): Unit = {
    assertEquals(Json.obj("id" -> 1, "color" -> "#00f", "themeOrder" -> 1, "name" -> "Eaux", "isAquaDBTheme" -> false),
      TestApp.call(THEME_READ, Json.obj("id" -> 1)))
    // An unknown id is answered with an error object rather than an exception.
    assertEquals(Json.obj("error" -> 404), TestApp.call(THEME_READ, Json.obj("id" -> 9)))
  }

  /**
   * Each layer gets typeLayer 0, and its url and layer fields are built from its name.
   */
  private def layer(name: String) = Json.obj("name" -> name, "typeLayer" -> 0, "url" -> s"http://wms.test/$name?", "layer" -> name)

  @Test def createsAThemeWithItsLayers(): Unit = {
    val created = TestApp.call(THEME_CREATE, Json.obj("name" -> "Nouveau", "layers" -> Json.arr(layer("N1"), layer("N2"))))
    // Id 4 follows the three seeded ids, and themeOrder 3 is one above the highest seeded order,
    // 2. No color key is expected because none was sent.
    assertEquals(Json.obj("id" -> 4, "themeOrder" -> 3, "name" -> "Nouveau", "isAquaDBTheme" -> false), created)
    assertEquals(Seq("N1", "N2"), names(TestApp.call(LAYERS_BY_THEME_READ, Json.obj("id" -> 4))))
  }

  @Test def updatesAThemeAndItsLayersButNotASourceTheme(): Unit = {
    // This first update gives theme 1 the layer "Old", so the next update has a layer to replace.
    // Only "New" is expected afterwards.
    TestApp.call(THEME_UPDATE, Json.obj("id" -> 1, "name" -> "Eaux", "layers" -> Json.arr(layer("Old"))))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "id" -> 1),
      TestApp.call(THEME_UPDATE, Json.obj("id" -> 1, "name" -> "Rivières", "layers" -> Json.arr(layer("New")))))
    assertEquals(Seq("Rivières"), names(TestApp.call(THEME_READ, Json.obj("id" -> 1))))
    assertEquals(Seq("New"), names(TestApp.call(LAYERS_BY_THEME_READ, Json.obj("id" -> 1))))
    // Theme 3 is the AquaDB theme, so the expected answer counts no update and no insert.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "id" -> 3), TestApp.call(THEME_UPDATE, Json.obj("id" -> 3, "name" -> "Autre")))
  }

  @Test def deletesAThemeButNotASourceThemeNorItsUsersRows(): Unit = {
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), TestApp.call(THEME_DELETE, Json.obj("id" -> 2)))
    assertEquals(Json.obj("error" -> 404), TestApp.call(THEME_READ, Json.obj("id" -> 2)))
    val (login, theme) = ("alice", 3)
    // A row for alice on theme 3 is added before deleting theme 3. The read afterwards still finds
    // visible false, so the row must survive the delete.
    TestApp.instance[Database].withConnection(implicit c =>
      SQL"INSERT INTO utilisateurs_carto (login, idtheme, visible) VALUES ($login, $theme, false)".executeUpdate())
    TestApp.call(THEME_DELETE, Json.obj("id" -> 3))
    assertEquals(false, (TestApp.call(THEME_AUTHORIZATION_READ, Json.obj("id" -> 3, "login" -> "alice")) \ "visible").as[Boolean])
  }

  @Test def readsTheThemesAUserMaySee(): Unit = {
    // Only the third argument changes between these two calls: "Observatoire" adds Sols, and
    // "Other" leaves only theme 1. Bob has no rows of his own, yet under "Observatoire" he is
    // expected to see all three themes.
    assertEquals(Seq("Eaux", "Sols"), names(TestApp.call(THEME_AUTHORIZATION_ALL_READ, Json.obj("login" -> "alice"), "Observatoire")))
    assertEquals(Seq("Eaux"), names(TestApp.call(THEME_AUTHORIZATION_ALL_READ, Json.obj("login" -> "alice"), "Other")))
    assertEquals(Seq("Eaux", "Piézomètre", "Sols"), names(TestApp.call(THEME_AUTHORIZATION_ALL_READ, Json.obj("login" -> "bob"), "Observatoire")))
  }

  @Test def readsAThemesAuthorizationsForAUserOrFromItsSharedRow(): Unit = {
    val own = TestApp.call(THEME_AUTHORIZATION_READ, Json.obj("id" -> 1, "login" -> "alice"))
    // Alice's row sets only visible to false, and the other flags are expected to read as true.
    assertEquals((false, true, true), ((own \ "visible").as[Boolean], (own \ "visibleHydro").as[Boolean], (own \ "visibleUnitesProd").as[Boolean]))
    val shared = TestApp.call(THEME_AUTHORIZATION_READ, Json.obj("id" -> 2, "login" -> "bob"))
    assertEquals((true, false, true), ((shared \ "visible").as[Boolean], (shared \ "visibleHydro").as[Boolean], (shared \ "visiblePiezo").as[Boolean]))
    // Theme 1 has neither a row for bob nor a row without a login, so the read gives 404.
    assertEquals(Json.obj("error" -> 404), TestApp.call(THEME_AUTHORIZATION_READ, Json.obj("id" -> 1, "login" -> "bob")))
  }
}
