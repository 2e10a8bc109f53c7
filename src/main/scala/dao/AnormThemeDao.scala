/*
 * Reads and writes map themes in carto_themes through Anorm, along with the per-user rights in
 * utilisateurs_carto and the layers linked through carto_couches_liens. Each method borrows
 * connections from the injected Play Database, and deleteTheme alone wraps its statements in a
 * transaction. Update and delete filter on themeaquadb IS FALSE, so rows with that flag set are
 * left untouched. Rows are mapped to domain objects by Theme.parser or ThemeOutput.parser.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.ThemeDao
import domain.Theme
import play.api.db.Database
import domain.output.ThemeOutput

class AnormThemeDao @Inject()(implicit db: Database) extends ThemeDao {

  override def getThemes(): Seq[Theme] = {
    db.withConnection { implicit c =>
      SQL"select * from carto_themes".as(Theme.parser.*)
    }
  }

  override def getThemesAuthorizations(users: Seq[String]): Seq[Theme] = {
    db.withConnection { implicit c =>
      // Anorm expands the users sequence into one bind parameter per login inside IN. The GROUP BY
      // over every theme column returns each matching theme once.
      SQL"""SELECT * FROM carto_themes ct
                  WHERE ct.id IN (SELECT uc.idtheme FROM utilisateurs_carto uc
                  WHERE uc.login in ($users)) GROUP BY ct.id, ct.nom, ct.couleur, ct.ordre, ct.themeaquadb""".as(Theme.parser.*)
    }
  }

  override def getTheme(id: Int): Option[Theme] = {
    db.withConnection { implicit c =>
      // singleOpt yields None when no row has this id, and it fails if several rows do.
      SQL"select * from carto_themes where id=$id".as(Theme.parser.singleOpt)
    }
  }

  override def updateTheme(theme: Theme): Int = {
    db.withConnection { implicit c =>
      // A themeaquadb theme or an unknown id matches no row, so the returned count is 0 in either
      // case.
      SQL"""UPDATE carto_themes
                        SET couleur=${theme.color},
                        ordre=${theme.themeOrder},
                        nom=${theme.name}
                        WHERE id=${theme.id}
                        AND themeaquadb IS FALSE
                        """.executeUpdate()
    }
  }

  override def createTheme(theme: Theme): Option[Theme] = {
    db.withConnection { implicit c =>
      // A missing id becomes one above the current maximum, or 0 when the table is empty. For
      // example, ids 1 and 4 give 5.
      val id: Int = theme.id match {
        case Some(value) => value
        case None => SQL"SELECT COALESCE(MAX(id) + 1,0) FROM carto_themes".as(scalar[Int].singleOpt).getOrElse(0)
      }
      val order: Int = theme.themeOrder match {
        case Some(value) => value
        // The next order is taken only from non-themeaquadb themes. For example, orders 0 and 2
        // give 3, even if a themeaquadb row holds 9.
        case None => SQL"SELECT COALESCE(MAX(ordre) + 1,0) FROM carto_themes WHERE themeaquadb IS FALSE".as(scalar[Int].singleOpt).getOrElse(0)
      }
      // RETURNING * sends back the stored row, with the id and order chosen above, so Theme.parser
      // can read it in the same round trip.
      SQL"""
                  INSERT INTO carto_themes (id, couleur, ordre, nom, themeaquadb)
                  VALUES (
                    $id, ${theme.color}, $order, ${theme.name}, ${theme.isAquaDBTheme}
                    ) RETURNING *""".as(Theme.parser.singleOpt)
    }
  }

  // Returns 1 when every delete succeeded, 0 after rolling back to the savepoint
  override def deleteTheme(id: Int): Int = {
    db.withTransaction { implicit c =>
      // The savepoint lets the catch undo only the deletes made so far inside this transaction.
      val save = c.setSavepoint()
      try {
        // Deletes run children-first: user rights, then layers, then links, then the theme. Layers
        // must go before the links because their ids are only found through carto_couches_liens.
        SQL"""
                    DELETE FROM utilisateurs_carto
                    WHERE idtheme IN (
                        SELECT id from carto_themes
                            WHERE themeaquadb IS FALSE
                            AND id=$id
                    )
                """.executeUpdate()
        SQL"""
                    DELETE FROM carto_couches
                    WHERE id
                    IN (
                        SELECT idcouche
                        FROM carto_couches_liens
                        WHERE idtheme IN (
                            SELECT id from carto_themes
                                WHERE themeaquadb IS FALSE
                                AND id=$id
                        )
                    )
                """.executeUpdate()
        SQL"""
                    DELETE
                    FROM carto_couches_liens
                    WHERE idtheme IN (
                        SELECT id from carto_themes
                            WHERE themeaquadb IS FALSE
                            AND id=$id
                    )
                """.executeUpdate()
        // Row counts are ignored, so 1 is still returned when the id matches nothing or a
        // themeaquadb row.
        SQL"""DELETE FROM carto_themes WHERE id=$id AND themeaquadb IS FALSE""".executeUpdate()
        c.releaseSavepoint(save)
        1
      } catch {
        // Only Exception subclasses are caught. After the rollback to the savepoint,
        // withTransaction commits the remaining, now empty, work.
        case _: Exception =>
          c.rollback(save)
          0
      }
    }
  }

  /**
   * Looks for the user's theme-level row, where idcouche is null. If one exists, its visibility
   * flags are returned; otherwise the row whose login is null is used. Filtering uc.login in WHERE
   * drops unmatched join rows, so only themes with such a rights row can come back.
   */
  override def getThemeAuthorizations(id: Option[Int], user: String): Option[ThemeOutput] = {
    id match {
      case Some(id) =>
        val nbResult = db.withConnection { implicit c =>
          SQL"""select count(*) from carto_themes ct left join utilisateurs_carto uc
                          on (ct.id = uc.idtheme) where uc.idcouche is null
                            and uc.login = ${user} and ct.id=${id}""".as(scalar[Int].single)
        }
        // The count and the fetch run on separate connections. singleOpt then fails if distinct
        // still leaves more than one row for this user and theme.
        if (nbResult > 0) {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login = ${user} and ct.id=${id}""".as(ThemeOutput.parser.singleOpt)
          }
        } else {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login is null and ct.id=${id}""".as(ThemeOutput.parser.singleOpt)
          }
        }
      // This is the same two-step lookup, but it targets themes whose id is null, with the user's
      // row preferred over the null-login row.
      case None =>
        val nbResult = db.withConnection { implicit c =>
          SQL"""select count(*) from carto_themes ct left join utilisateurs_carto uc
                          on (ct.id = uc.idtheme) where uc.idcouche is null
                            and uc.login = ${user} and ct.id is null""".as(scalar[Int].single)
        }
        if (nbResult > 0) {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login = ${user} and ct.id is null""".as(ThemeOutput.parser.singleOpt)
          }
        } else {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login is null and ct.id is null""".as(ThemeOutput.parser.singleOpt)
          }
        }
    }

  }

}
