/*
 * Reads and writes map layers kept in carto_couches and their theme links in carto_couches_liens,
 * and returns KML polygons paired with the measuring stations that lie inside them. Each method
 * borrows a connection from the injected Play Database and runs Anorm interpolated SQL, where
 * every $value is sent as a bound parameter, and the domain parsers map the rows. The station
 * lookups share one path: first find watershed polygons from a city, a department, a watershed
 * code or a station's point, then for each polygon select stations of the requested type whose x/y
 * point falls inside it. assignLayers is the only method here that runs in a transaction.
 */
package dao

import anorm._
import dao.itf.LayerDao
import domain.kml.{ KmlStationsCity, Station, WatershedKml, WatershedStation }
import domain.{ Layer, ThemeLayer }
import fr.aquasys.utils.StationTypeUtil._
import javax.inject.Inject
import play.api.db.Database

class AnormLayerDao @Inject()(database: Database) extends LayerDao {
  override def getAll(): Seq[Layer] = {
    database.withConnection{ implicit c =>
      // The * parser returns every row, or an empty Seq when the table is empty; a row the parser
      // cannot read makes the call throw.
      SQL"SELECT * FROM carto_couches".as(Layer.parser.*)
    }
  }

  override def getById(id: Int): Option[Layer] = {
    database.withConnection{ implicit c =>
      // singleOpt gives None when no row matches and fails if more than one row has this id.
      SQL"SELECT * FROM carto_couches where id=$id".as(Layer.parser.singleOpt)
    }
  }

  override def getByThemeId(themeId: Int): Seq[ThemeLayer] = {
    database.withConnection{ implicit c =>
      // The inner join keeps only layers linked to themeId, and each row carries both the layer
      // columns and its link columns for ThemeLayer.parser.
      SQL"""
           SELECT carto_couches.*, carto_couches_liens.*
           FROM carto_couches
           INNER JOIN carto_couches_liens
           ON carto_couches.id=carto_couches_liens.idcouche
           WHERE idtheme=$themeId
         """.as(ThemeLayer.parser.*)
    }
  }

  /**
   * These finders filter on one column by equality and return a Seq, so several matching layers,
   * or none, are all possible.
   */
  override def getByUrl(url: String): Seq[Layer]  = {
    database.withConnection{ implicit c =>
      SQL"SELECT * FROM carto_couches where lien=$url".as(Layer.parser.*)
    }
  }

  override def getByName(name: String): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where nom=$name".as(Layer.parser.*)
    }
  }

  override def getByLayer(layer: String): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where codecouches=$layer".as(Layer.parser.*)
    }
  }

  override def getByType(typeLayer: Int): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where typecouche=$typeLayer".as(Layer.parser.*)
    }
  }

  /**
   * Replaces everything linked to themeId: its layers are deleted outright, not just unlinked,
   * then each given layer is inserted with a freshly computed id (l.id is not used) and a new
   * link. Returns 1 on success and 0 on any exception, after undoing this work.
   */
  override def assignLayers(themeId: Int, layers: Seq[ThemeLayer]): Int = {
    database.withTransaction { implicit c =>
      // The savepoint lets the catch undo only this method's statements and return 0 instead of
      // letting the exception escape withTransaction.
      val save = c.setSavepoint()
      try {
        // Held until the transaction ends, so that concurrent assignments take their new ids in turn
        SQL"LOCK TABLE carto_couches, carto_couches_liens IN EXCLUSIVE MODE".execute()
        // Layers must be deleted before the links, because the subquery finds them through the
        // links; in the other order it would match nothing and the old layers would stay behind
        // unlinked.
        SQL"""
            DELETE FROM carto_couches
            WHERE id
            IN (
                SELECT idcouche
                FROM carto_couches_liens
                WHERE idtheme=$themeId
            )""".executeUpdate()
        SQL"""
            DELETE FROM carto_couches_liens
            WHERE idtheme=$themeId
        """.executeUpdate()
        layers.foreach{ l =>
          // The new id is MAX(id) + 1, or 0 on an empty table; with ids 0 to 4 present, the next
          // layer gets 5 and the one after gets 6, since each insert sees the previous one.
          // RETURNING id passes that value to the link insert.
          val layerId = SQL"""
                INSERT INTO carto_couches (id, nom, typecouche, lien, codecouches, projection, source)
                VALUES (
                    (SELECT COALESCE(MAX(id) + 1,0) FROM carto_couches),
                    ${l.name},
                    ${l.typeLayer},
                    ${l.url},
                    ${l.layer},
                    ${l.projection},
                    ${l.source}
                ) RETURNING id
            """.as(SqlParser.scalar[Int].single)
          // ordre is the maximum over the whole link table, not just this theme, plus one: if the
          // highest ordre is 7, two layers get 8 and 9, so they keep the order of the given Seq.
          SQL"""
                INSERT INTO carto_couches_liens (idtheme, idcouche, ordre)
                VALUES (
                    $themeId,
                    $layerId,
                    (SELECT COALESCE(MAX(ordre) + 1,0) FROM carto_couches_liens)
                )
            """.executeUpdate()
        }
        c.releaseSavepoint(save)
        // An empty layers Seq still clears the theme and returns 1.
        1
      }
      catch {
        case e: Exception =>
          // Rolling back to the savepoint also drops the table lock's effects on data; the
          // transaction then ends with none of this method's changes.
          c.rollback(save)
          0
      }
    }
  }

  /**
   * The caller supplies the id here, unlike assignLayers; the result is the number of rows
   * inserted.
   */
  override def create(layer: Layer): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO carto_couches (id, nom, typecouche, lien, codecouches, projection, source)
                  values (${layer.id}, ${layer.name}, ${layer.typeLayer}, ${layer.url}, ${layer.layer}, ${layer.projection}, ${layer.source})
            """
        .executeUpdate()
    }
  }

  /**
   * Always returns Some, even when no city has this code; cityKml is then None and is bound as a
   * null polygon.
   */
  override def getKmlAndStationsByCity(stationType: String, code: String): Option[KmlStationsCity] = {
    database.withConnection { implicit c =>
      val cityKml: Option[String] = SQL"select kml_polygon from communes where codecommune = $code"
        .as(SqlParser.scalar[String].singleOpt)

      // Only watersheds whose code is four characters long are considered.
      val watershedKml = SQL"""select code, nom, sw.kml_polygon
                    from bassins_versants sw
                    where length(sw.code) = 4
                    and ST_Intersects(
                          ST_GeomFromKML(sw.kml_polygon),
                          ST_GeomFromKML(  $cityKml)
                     )"""
        .as(WatershedKml.parser.*)

      // Because the station type is checked inside map, an unknown type throws only when at least
      // one watershed intersects; with none, the result is an empty list.
      val watershedsStations = watershedKml.map(wk => {
        // Every branch aliases its columns to the same names (categorie, code, codebss, nom, x, y,
        // soustype) so one Station.parser reads all four tables; only quality stations fill
        // soustype, the others return an empty string.
        val stations = StationType(stationType) match {
          case QUALITY =>
            // ST_MakePoint takes x then y, and SRID 4326 marks them as longitude and latitude so
            // they can be compared with the KML geometry.
            SQL"""select 'qualito' as categorie, codequalitometre as code, codebss , nom ,x,y ,typestation as soustype from  qualitometres
                                        where ST_Intersects(
                                        ST_GeomFromKML(${wk.kml}),
                                        ST_SetSRID(
                                        ST_MakePoint(qualitometres.x , qualitometres.y ), 4326))"""
              .as(Station.parser.*)

          case PIEZOMETRY =>
            SQL"""select 'piezo' as categorie, codepiezometre as code, codebss , nom  ,x,y ,'' as soustype from piezometres
                                        where ST_Intersects(
                                        ST_GeomFromKML(${wk.kml}),
                                        ST_SetSRID(
                                        ST_MakePoint(piezometres.x, piezometres.y), 4326)
                                        )"""
              .as(Station.parser.*)

          case PLUVIOMETRY =>
            // Rain gauges expose identifiant, and hydrometric stations codehydro, under the
            // codebss name.
            SQL"""select 'pluvio' as categorie, codepluviometre as code, identifiant as codebss , nom  ,x,y,'' as soustype from pluviometres
                                        where   ST_Intersects(
                                        ST_GeomFromKML(${wk.kml}),
                                        ST_SetSRID(
                                        ST_MakePoint(pluviometres.x, pluviometres.y), 4326))"""
              .as(Station.parser.*)

          case HYDROMETRY =>
            SQL"""select 'hydro' as categorie, codestation as code, codehydro  as codebss , nom  ,x,y,'' as soustype from stations_hydro
                                        where   ST_Intersects(
                                        ST_GeomFromKML(${wk.kml}),
                                        ST_SetSRID(
                                        ST_MakePoint(stations_hydro.x, stations_hydro.y), 4326))"""
              .as(Station.parser.*)

          // Any type other than the four handled ones aborts the whole lookup.
          case _ => throw new Exception(s"Error to find station with type: $stationType and code: $code")
        }
        WatershedStation(Some(wk), Some(stations))
      })
      Some(KmlStationsCity(cityKml, watershedsStations))
    }
  }

  override def getKmlAndStationsByDept(stationType: String, code: String): Seq[WatershedStation] = {
    database.withConnection { implicit c =>
      // singleOpt fails if several department rows share this code.
      val kml = SQL"select  kml_polygon  from depart_region dr where code_depart = $code ".as(SqlParser.scalar[String].singleOpt)

      // Falls back on the union of the department's cities when no department polygon is stored
      val watershedsKml = if (kml.isDefined && kml.get.length > 1) {
        // The polygon is not reused as text; the subquery unions every depart_region row with this
        // code.
        SQL"""
                select code, nom, sw.kml_polygon
                from bassins_versants sw
                where length(sw.code) = 4
                and ST_Intersects(
                      ST_GeomFromKML(sw.kml_polygon),
                      (select ST_Union(ST_GeomFromKML(kml_polygon)) from depart_region dr where code_depart = $code)
                 )"""
          .as(WatershedKml.parser.*)
      }
      else {
        // numdept is compared with the department code, and the union of those cities stands in
        // for the department outline.
        SQL"""
                select code, nom, sw.kml_polygon
                from bassins_versants sw
                where length(sw.code) = 4
                and ST_Intersects(
                      ST_GeomFromKML(sw.kml_polygon),
                      (select ST_Union(ST_GeomFromKML(kml_polygon)) from communes where codecommune in ((select codecommune from communes where numdept = $code)))
                 )"""
          .as(WatershedKml.parser.*)
      }

      // Same per-watershed station selection as getKmlAndStationsByCity, returning one
      // WatershedStation per intersecting watershed.
      watershedsKml.map(wk => {
        val stations = StationType(stationType) match {
          case QUALITY =>
            SQL"""select 'qualito' as categorie, codequalitometre as code, codebss , nom ,x,y ,typestation as soustype from  qualitometres
                              where ST_Intersects(
                              ST_GeomFromKML(${wk.kml}),
                              ST_SetSRID(
                              ST_MakePoint(qualitometres.x , qualitometres.y ), 4326))"""
              .as(Station.parser.*)

          case PIEZOMETRY =>
            SQL"""select 'piezo' as categorie, codepiezometre as code, codebss , nom  ,x,y ,'' as soustype from piezometres
                              where ST_Intersects(
                              ST_GeomFromKML(${wk.kml}),
                              ST_SetSRID(
                              ST_MakePoint(piezometres.x, piezometres.y), 4326)
                              )"""
              .as(Station.parser.*)

          case PLUVIOMETRY =>
            SQL"""select 'pluvio' as categorie, codepluviometre as code, identifiant as codebss , nom  ,x,y,'' as soustype from pluviometres
                              where   ST_Intersects(
                              ST_GeomFromKML(${wk.kml}),
                              ST_SetSRID(
                              ST_MakePoint(pluviometres.x, pluviometres.y), 4326))"""
              .as(Station.parser.*)

          case HYDROMETRY =>
            SQL"""select 'hydro' as categorie, codestation as code, codehydro  as codebss , nom  ,x,y,'' as soustype from stations_hydro
                              where   ST_Intersects(
                              ST_GeomFromKML(${wk.kml}),
                              ST_SetSRID(
                              ST_MakePoint(stations_hydro.x, stations_hydro.y), 4326))"""
              .as(Station.parser.*)

          case _ => throw new Exception(s"Error to find station with type: $stationType and code: $code")
        }
        WatershedStation(Some(wk), Some(stations))
      })
    }
  }

  /**
   * Unlike the city and department lookups, the code is not limited to four characters, and single
   * throws when no watershed, or more than one, has this code.
   */
  override def getKmlAndStationsByWatershed(stationType: String, code: String): WatershedStation = {
    database.withConnection { implicit c =>
      val watershedKml = SQL"""select code, nom, sw.kml_polygon
                from bassins_versants sw
                where code = $code"""
        .as(WatershedKml.parser.single)

      val stations = StationType(stationType) match {
        case QUALITY =>
          SQL"""select 'qualito' as categorie, codequalitometre as code, codebss , nom ,x,y ,typestation as soustype  from  qualitometres
                                    where ST_Intersects(
                                        ST_GeomFromKML(${watershedKml.kml}),
                                        ST_SetSRID(
                                        ST_MakePoint(qualitometres.x , qualitometres.y ), 4326)
                                    )"""
            .as(Station.parser.*)

        case PIEZOMETRY =>
          SQL"""select 'piezo' as categorie, codepiezometre as code, codebss, nom  ,x,y,'' as soustype from piezometres
                                where ST_Intersects(
                                    ST_GeomFromKML(${watershedKml.kml}),
                                    ST_SetSRID(
                                    ST_MakePoint(piezometres.x, piezometres.y), 4326)
                                )"""
            .as(Station.parser.*)

        case PLUVIOMETRY =>
          SQL"""select 'pluvio' as categorie, codepluviometre as code, identifiant as codebss , nom  ,x,y,'' as soustype from pluviometres
                                where   ST_Intersects(
                                    ST_GeomFromKML(${watershedKml.kml}),
                                    ST_SetSRID(
                                    ST_MakePoint(pluviometres.x, pluviometres.y), 4326)
                                )"""
            .as(Station.parser.*)

        case HYDROMETRY =>
          SQL"""select 'hydro' as categorie, codestation as code, codehydro  as codebss , nom  ,x,y ,'' as soustype from stations_hydro
                                where ST_Intersects(
                                    ST_GeomFromKML(${watershedKml.kml}),
                                    ST_SetSRID(
                                    ST_MakePoint(stations_hydro.x, stations_hydro.y), 4326)
                                )"""
            .as(Station.parser.*)

        case _ => throw new Exception(s"Error to find station with type: $stationType and code: $code")
      }
      WatershedStation(Some(watershedKml), Some(stations))
    }
  }

  override def getKmlAndStationsByStation(stationType: String, code: String): WatershedStation = {
    database.withConnection { implicit c =>
      // The station is found by its codebss, identifiant or codehydro cast to text, so a numeric
      // column still compares with the string code.
      val station = StationType(stationType) match {
        case QUALITY =>
          SQL"""select 'qualito' as categorie,  codequalitometre  as code, codebss , nom ,x,y,typestation as soustype  from  qualitometres where cast(codebss as varchar) = $code"""
            .as(Station.parser.singleOpt)

        case PIEZOMETRY =>
          SQL"""select 'piezo' as categorie, codepiezometre  as code, codebss , nom  ,x,y,'' as soustype from piezometres where cast(codebss as varchar) = $code"""
            .as(Station.parser.singleOpt)

        case PLUVIOMETRY =>
          SQL"""select 'pluvio' as categorie, codepluviometre  as code, identifiant as codebss , nom  ,x,y,'' as soustype from pluviometres where cast(identifiant as varchar) = $code"""
            .as(Station.parser.singleOpt)

        case HYDROMETRY =>
          SQL"""select 'hydro' as categorie, codestation as code, codehydro  as codebss , nom  ,x,y,'' as soustype from stations_hydro where cast(codehydro as varchar) = $code"""
            .as(Station.parser.singleOpt)

        case _ => throw new Exception(s"Error to find station with type: $stationType and code: $code")
      }
      // When no station matches, the no-argument WatershedStation is returned instead of throwing.
      if (station.isDefined) {
        // single throws when the station's point lies in no four-character watershed or in more
        // than one overlapping one.
        val watershedKml = SQL"""select code, nom, sw.kml_polygon
              from bassins_versants sw
              where length(code) = 4
              and ST_Intersects(
                      ST_GeomFromKML(sw.kml_polygon),
                      ST_SetSRID(
                          ST_MakePoint(
                              ${station.get.x},
                              ${station.get.y}
                          ),
                          4326
                      )
                  );"""
          .as(WatershedKml.parser.single)
        // The station list holds just the station that was looked up, not the other stations of
        // its watershed.
        WatershedStation(Some(watershedKml), Some(station.get :: Nil))
      } else {
        WatershedStation()
      }
    }
  }
}
