// Stand-in for the maker's UserDao (fr.aquasys.daeau.user.itf), which is served nowhere: a user's
// habilitations and the applicative users, read with Anorm from the tables of stubs/users.sql.
package fr.aquasys.daeau.user.itf

import anorm._
import anorm.SqlParser.get
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class UserHabilitation(login: String, habilitation: String)

case class ApplicativeUser(login: String)

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def getAllUserHabilitations(login: String): Seq[UserHabilitation]

  def getAllApplicative: Seq[ApplicativeUser]
}

class AnormUserDao @Inject()(database: Database) extends UserDao {
  override def getAllUserHabilitations(login: String): Seq[UserHabilitation] = database.withConnection { implicit c =>
    SQL"SELECT login, habilitation FROM utilisateurs_habilitations WHERE login = $login"
      .as((get[String]("login") ~ get[String]("habilitation") map { case l ~ h => UserHabilitation(l, h) }).*)
  }

  override def getAllApplicative: Seq[ApplicativeUser] = database.withConnection { implicit c =>
    SQL"SELECT login FROM utilisateurs WHERE applicatif".as(get[String]("login").map(ApplicativeUser).*)
  }
}
