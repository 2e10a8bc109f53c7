package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormLayerThemeDao
import domain.{Layer, LayerTheme}

@ImplementedBy(classOf[AnormLayerThemeDao])
trait LayerThemeDao {

  def getAll(): Seq[LayerTheme]

  // Every layer with the id of each theme it is linked to, None for a layer in no theme
  def getLayersWithTheme(): Seq[(Layer, Option[Int])]

  def getByLayerId(layerId: Int): Seq[LayerTheme]

  def getByTheme(themeId: Int): Seq[LayerTheme]

  def getLayer(layerId: Int, themeId: Int): Option[Layer]

  def create(layerTheme: LayerTheme): Int

  def update(layerTheme: LayerTheme): Int

  def delete(layerTheme: LayerTheme): Int
}
