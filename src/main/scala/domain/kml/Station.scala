/*
 * Describes a measurement station built from either a SQL row through the anorm parser or from
 * JSON through the reads and format instances, so both paths yield the same case class.
 */
package domain.kml

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import play.api.libs.json.Json

/**
  * @param soustype renseigné pour les ouvrages hydrométriques avec le code famille de l'ouvrage
  */
case class Station(`type`: String,
                   code: Double,
                   codebss: Option[String],
                   name: Option[String],
                   x: Option[Double],
                   y: Option[Double],
                   soustype: Option[String] = None)

object Station {

  implicit val reads = Json.reads[Station]

  val parser = {
    import anorm.~

    // Columns categorie and nom fill the fields type and name; code is read as a plain Double, so
    // a row whose code is NULL fails to parse, while the other columns may be NULL and become
    // None.
    get[String]("categorie") ~
      get[Double]("code") ~
      get[Option[String]]("codebss") ~
      get[Option[String]]("nom") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[String]]("soustype") map {
      // The pattern must list the values in the same order as the chained getters above, since the
      // ~ pairs are positional.
      case t ~ code ~ codebss ~ name ~ x ~ y ~ soustype =>
        Station(`type` = t, code = code, codebss = codebss, name = name, x = x, y = y, soustype = soustype)
    }
  }

  implicit val format = Jsonx.formatCaseClass[Station]

}
