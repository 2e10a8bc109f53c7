/*
 * Stores layer–theme links in carto_couches_liens (idcouche, idtheme, ordre) with Anorm. Each
 * method opens its own connection from the injected Database, which is released when its block
 * ends. Values enter the queries through Anorm's SQL interpolator as bound parameters. Reads map
 * rows through LayerTheme.parser or Layer.parser, and writes return executeUpdate's affected row
 * count.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser.get
import anorm._
import dao.itf.LayerThemeDao
import domain.{Layer, LayerTheme}
import play.api.db.Database

class AnormLayerThemeDao @Inject()(database: Database) extends LayerThemeDao {

  override def getAll(): Seq[LayerTheme] = database.withConnection { implicit c =>
    SQL"SELECT * FROM carto_couches_liens".as(LayerTheme.parser.*)
  }

  /**
   * The LEFT JOIN keeps layers with no link, whose null idtheme is read as None; a layer in n
   * themes yields n rows.
   */
  override def getLayersWithTheme(): Seq[(Layer, Option[Int])] = database.withConnection { implicit c =>
    SQL"""SELECT carto_couches.*, carto_couches_liens.idtheme
          FROM carto_couches
          LEFT JOIN carto_couches_liens ON carto_couches.id = carto_couches_liens.idcouche"""
      .as((Layer.parser ~ get[Option[Int]]("idtheme") map { case layer ~ themeId => (layer, themeId) }).*)
  }

  override def getByLayerId(layerId: Int): Seq[LayerTheme] = database.withConnection { implicit c =>
    SQL"SELECT * FROM carto_couches_liens WHERE idcouche = $layerId".as(LayerTheme.parser.*)
  }

  override def getByTheme(themeId: Int): Seq[LayerTheme] = database.withConnection { implicit c =>
    SQL"SELECT * FROM carto_couches_liens WHERE idtheme = $themeId".as(LayerTheme.parser.*)
  }

  /**
   * singleOpt gives None when no row matches, and fails if the pair matches more than one row.
   */
  override def getLayer(layerId: Int, themeId: Int): Option[Layer] = database.withConnection { implicit c =>
    SQL"""SELECT carto_couches.*
          FROM carto_couches
          INNER JOIN carto_couches_liens ON carto_couches.id = carto_couches_liens.idcouche
          WHERE idcouche = $layerId AND idtheme = $themeId""".as(Layer.parser.singleOpt)
  }

  override def create(layerTheme: LayerTheme): Int = database.withConnection { implicit c =>
    // A None theme or order is bound as SQL NULL.
    SQL"""INSERT INTO carto_couches_liens (idcouche, idtheme, ordre)
          VALUES (${layerTheme.layerId}, ${layerTheme.theme}, ${layerTheme.order})""".executeUpdate()
  }

  override def update(layerTheme: LayerTheme): Int = database.withConnection { implicit c =>
    // A link is found by its (idcouche, idtheme) pair and only ordre changes; with a None theme,
    // idtheme = NULL matches no row, so the count is 0.
    SQL"""UPDATE carto_couches_liens SET ordre = ${layerTheme.order}
          WHERE idcouche = ${layerTheme.layerId} AND idtheme = ${layerTheme.theme}""".executeUpdate()
  }

  override def delete(layerTheme: LayerTheme): Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM carto_couches_liens
          WHERE idcouche = ${layerTheme.layerId} AND idtheme = ${layerTheme.theme}""".executeUpdate()
  }
}
