package controllers

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json, Reads}

/**
 * Answers a message with what its reader gives, or logs the rejection and answers a 400.
 */
trait MessageReader {
  protected def logUtil: LogUtil

  protected val notFound: String = Json.obj("error" -> 404).toString()

  protected def read[A](message: JsValue, reads: Reads[A], action: String)(answer: A => String): String =
    message.validate(reads).fold(
      error => { logUtil.error(s"Can't $action :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()},
      answer)
}
