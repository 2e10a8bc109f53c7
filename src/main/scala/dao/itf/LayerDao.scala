/*
 * Declares the layer queries; through @ImplementedBy, Guice uses AnormLayerDao unless another
 * binding is given. Lookups by id or city give an Option and lookups by watershed or station give
 * one WatershedStation, while lookups by name, url, layer or type give every match, possibly none.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormLayerDao
import domain.kml.{KmlStationsCity, WatershedStation}
import domain.{Layer, ThemeLayer}

@ImplementedBy(classOf[AnormLayerDao])
trait LayerDao {

  def getAll(): Seq[Layer]

  def getById(id: Int): Option[Layer]

  def getByThemeId(themeId: Int): Seq[ThemeLayer]

  def getByUrl(url: String): Seq[Layer]

  def getByName(name: String): Seq[Layer]

  def getByLayer(layer: String): Seq[Layer]

  def getByType(typeLayer: Int): Seq[Layer]

  def assignLayers(themeId: Int, layers: Seq[ThemeLayer]): Int

  def create(layer: Layer): Int

  def getKmlAndStationsByCity(stationType: String, code: String): Option[KmlStationsCity]

  def getKmlAndStationsByDept(stationType: String, code: String): Seq[WatershedStation]

  def getKmlAndStationsByWatershed(stationType: String, code: String): WatershedStation

  def getKmlAndStationsByStation(stationType: String, code: String): WatershedStation
}
