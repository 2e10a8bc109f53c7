// Stand-in for the maker's RPC2 (fr.aquasys.rabbitmq.api), which is served nowhere: a consumer of
// one queue on the real RabbitMQ broker, through amqp-client, answering each message with its
// routing key's handler.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client.{AMQP, ConnectionFactory, DefaultConsumer, Envelope, LongString}
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.Configuration
import play.api.inject.ApplicationLifecycle
import play.api.libs.json.{JsValue, Json}

import scala.collection.JavaConverters._
import scala.concurrent.Future

class AquaparcOptions

abstract class RPC2 {

  def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])

  // Guice calls it once the subclass is built, so initRPC2 sees its injected fields
  @Inject
  def startRPC2(lifecycle: ApplicationLifecycle): Unit = {
    val (configuration, queue, exchange, routes) = initRPC2()
    val handlers = routes.map(route => route._2 -> route._1).toMap
    val logUtil = new LogUtil
    val factory = new ConnectionFactory
    factory.setHost(configuration.get[String]("rabbitmq.host"))
    factory.setPort(configuration.get[Int]("rabbitmq.port"))
    factory.setUsername(configuration.get[String]("rabbitmq.user"))
    factory.setPassword(configuration.get[String]("rabbitmq.password"))
    val connection = factory.newConnection()
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, "direct")
    channel.queueDeclare(queue, false, false, false, null)
    handlers.keys.foreach(channel.queueBind(queue, exchange, _))
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap).getOrElse(Map.empty[String, AnyRef])
          .map { case (name, value: LongString) => name -> value.toString; case other => other }
        val header = (name: String) => headers.get(name).map(_.toString).getOrElse("")
        val answer = try {
          handlers(envelope.getRoutingKey)(Json.parse(body), headers, header("module"), header("user"))
        } catch {
          case e: Exception =>
            logUtil.error(s"Error on ${envelope.getRoutingKey} : $e")
            Json.obj("error" -> 500).toString()
        }
        if (properties.getReplyTo != null) {
          val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
          channel.basicPublish("", properties.getReplyTo, replyProperties, answer.getBytes(UTF_8))
        }
      }
    })
    lifecycle.addStopHook(() => Future.successful(connection.close()))
  }
}
