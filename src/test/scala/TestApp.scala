import java.net.InetSocketAddress
import java.nio.file.{Files, Paths}

import com.sun.net.httpserver.HttpServer
import play.api.Application
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

import scala.reflect.ClassTag

/**
 * The service as the Module builds it, on the tests' database, with stubs/themes.json served as the
 * themes source; tests call its handlers through LayersController's route list.
 */
object TestApp {
  private lazy val themesSource = {
    val server = HttpServer.create(new InetSocketAddress("localhost", 0), 0)
    server.createContext("/themes.json", exchange => {
      val body = Files.readAllBytes(Paths.get("stubs/themes.json"))
      exchange.sendResponseHeaders(200, body.length)
      exchange.getResponseBody.write(body)
      exchange.close()
    })
    server.start()
    s"http://localhost:${server.getAddress.getPort}/themes.json"
  }

  def start(themesUrl: String = themesSource): Application = new GuiceApplicationBuilder()
    .configure(
      "db.default.url" -> sys.env.getOrElse("TEST_DATABASE_URL", "jdbc:postgresql://localhost:5432/layers_test"),
      "aquadb.themes.url" -> themesUrl)
    .build()

  lazy val app: Application = start()

  def instance[T: ClassTag]: T = app.injector.instanceOf[T]

  private lazy val routes = instance[LayersController].initRPC2()._4.map(route => route._2 -> route._1).toMap

  def call(routingKey: String, message: JsValue, module: String = "", user: String = ""): JsValue =
    Json.parse(routes(routingKey)(message, Map.empty, module, user))

  // Empties every table, so that each test starts from its own rows
  def reset(): Unit = instance[Database].withConnection(_.createStatement().execute(
    """TRUNCATE carto_couches, carto_couches_liens, carto_themes, utilisateurs_carto, communes, depart_region,
      |bassins_versants, qualitometres, piezometres, pluviometres, stations_hydro, utilisateurs, utilisateurs_habilitations""".stripMargin))
}
