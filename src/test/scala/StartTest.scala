/*
 * Checks the service as started. One test sends a request through RabbitMQ and waits for the
 * reply. The other tests start the application on an emptied database and count the layers, links
 * and source themes that startup inserts. A second start must leave the same counts. An
 * unreachable themes source must not stop startup, and it must leave no source themes.
 */
import java.nio.charset.StandardCharsets.UTF_8

import scala.collection.JavaConverters._

import com.rabbitmq.client.{AMQP, ConnectionFactory}
import dao.itf.ThemeDao
import domain.Theme
import fr.aquasys.rabbitmq.api.{LayerRouting, RoutingStore}
import org.junit.Assert._
import org.junit.Test
import play.api.Application
import play.api.db.Database
import play.api.libs.json.Json

class StartTest {

  @Test def answersARequestSentThroughRabbitMQ(): Unit = {
    TestApp.reset()
    val themeDao = TestApp.instance[ThemeDao]
    themeDao.createTheme(Theme(Some(1), Some("#fff"), Some(1), "Eaux", isAquaDBTheme = false))
    themeDao.createTheme(Theme(Some(2), None, None, "Sols", isAquaDBTheme = true))
    // A ConnectionFactory with default settings connects to a broker on localhost.
    val connection = new ConnectionFactory().newConnection()
    try {
      val channel = connection.createChannel()
      // queueDeclare() with no arguments creates a server-named, exclusive, auto-delete queue;
      // replyTo names it as the reply target, and correlationId lets the reply be matched to this
      // request.
      val replyQueue = channel.queueDeclare().getQueue
      val properties = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId("request-1")
        .headers(Map[String, AnyRef]("module" -> "Observatoire", "user" -> "admin").asJava).build()
      channel.basicPublish(RoutingStore.RPC_EXCHANGE, LayerRouting.THEME_ALL_READ, properties, "{}".getBytes(UTF_8))
      // Polls every 50 ms for up to 10 seconds; basicGet returns null while the queue is empty,
      // and autoAck true removes the reply once it is taken.
      val deadline = System.currentTimeMillis() + 10000
      var reply = channel.basicGet(replyQueue, true)
      while (reply == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        reply = channel.basicGet(replyQueue, true)
      }
      assertNotNull("no answer", reply)
      assertEquals("request-1", reply.getProps.getCorrelationId)
      assertEquals(Json.toJson(themeDao.getThemes()), Json.parse(new String(reply.getBody, UTF_8)))
      assertEquals(2, themeDao.getThemes().size)
    } finally connection.close()
  }

  /**
   * One query returns three counts: layers, links, and themes whose themeaquadb flag is true.
   */
  private def counts(app: Application): Seq[Int] = app.injector.instanceOf[Database].withConnection { c =>
    val row = c.createStatement().executeQuery("SELECT (SELECT count(*) FROM carto_couches), " +
      "(SELECT count(*) FROM carto_couches_liens), (SELECT count(*) FROM carto_themes WHERE themeaquadb)")
    row.next()
    (1 to 3).map(row.getInt)
  }

  @Test def createsTheDefaultLayersAndTheSourceThemesOnceOnAnEmptyDatabase(): Unit = {
    TestApp.reset()
    val first = TestApp.start()
    try assertEquals(Seq(35, 34, 12), counts(first)) finally first.stop()
    val again = TestApp.start()
    // The second start on the same database must give the same counts, so startup must not insert
    // its defaults again.
    try assertEquals(Seq(35, 34, 12), counts(again)) finally again.stop()
  }

  @Test def startsWhenTheThemesSourceIsUnreachable(): Unit = {
    TestApp.reset()
    // Nothing listens on port 1 of localhost, so fetching the themes fails, yet layers and links
    // are still created and no source theme is.
    val app = TestApp.start("http://localhost:1/themes.json")
    try assertEquals(Seq(35, 34, 0), counts(app)) finally app.stop()
  }
}
