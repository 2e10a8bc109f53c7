// Stand-in for the maker's LogUtil (fr.aquasys.rabbitmq.util), which is served nowhere: logs
// through Play's logger.
package fr.aquasys.rabbitmq.util

import play.api.Logger

class LogUtil {
  private val logger = Logger("application")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.error(message)
}
