/*
 * Seeds the layer store and exposes layer, layer-theme, theme and KML export operations as RPC
 * handlers. Construction runs two independent checks against the DAOs: default layers and their
 * links are written only when no layer exists, and external themes are imported whenever no stored
 * theme is flagged as one. initRPC2 returns the configuration, the layer RPC queue name, the
 * shared RPC exchange and a table pairing each routing key with a controller method and an
 * optional reader class. The controllers do the work; this class only wires them to routing keys.
 */
import javax.inject.{Inject, Singleton}

import controllers.{KMLExportController, LayerController, LayerThemeController, ThemeController}
import dao.itf.{LayerDao, LayerThemeDao, ThemeDao}
import domain.input.ThemeInput
import domain.{KMLExport, Layer, LayerTheme, Theme}
import fr.aquasys.rabbitmq.api.{RPC2, _}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.libs.json.JsValue
import utils.LayersUtils

import scala.util.Try

/**
 * All constructor parameters are implicit, so the injected controllers, DAOs, configuration and
 * logger are also in implicit scope for the class body; the seeding below runs each time an
 * instance is constructed.
 */
@Singleton
class LayersController @Inject()(implicit layerController: LayerController, layerThemeController: LayerThemeController,
                                 themeController: ThemeController, kmlExportController: KMLExportController,
                                 configuration:Configuration, layerDao: LayerDao, layerThemeDao: LayerThemeDao,
                                 themeDao: ThemeDao, logUtil: LogUtil) extends RPC2 {

  // On an empty database, creates the default layers and their links, then imports the themes source's themes
  if (layerDao.getAll().isEmpty) {
    // Only the layer table is checked: if layers exist but no links do, neither list is written
    // again. The layers are inserted before the links.
    LayersUtils.LAYERS.foreach(layerDao.create)
    LayersUtils.LAYERS_LINKS.foreach(layerThemeDao.create)
  }
  // This check does not depend on the layer seeding. An empty theme list makes exists false, so
  // the import is attempted on every construction until at least one stored theme is flagged.
  if (!themeDao.getThemes().exists(_.isAquaDBTheme)) {
    // Try turns a non-fatal exception from the import into a logged error, so construction still
    // completes without those themes and later construction tries again; failed.foreach does
    // nothing when the import succeeds.
    Try(themeController.insertAquaDBThemes()).failed.foreach(e => logUtil.error(s"Unable to get AquaDB themes : $e"))
  }

  // Each entry binds a handler to its routing key, with the class of the reader used for its message
  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])]) = (configuration, LayerRouting.LAYER_RPC, RoutingStore.RPC_EXCHANGE, Seq(
    (layerController.get, LayerRouting.LAYER_ALL_READ, None, None),
    (layerController.getLayerById, LayerRouting.LAYER_ID_READ, Some(Layer.idRead.getClass), None),
    (layerController.getLayerByName, LayerRouting.LAYER_NAME_READ, Some(Layer.nameRead.getClass), None),
    (layerController.getLayerByUrl, LayerRouting.LAYER_URL_READ, Some(Layer.urlRead.getClass), None),
    (layerController.getLayerByLayer, LayerRouting.LAYER_READ, Some(Layer.codeLayerRead.getClass), None),
    (layerController.getLayerByType, LayerRouting.LAYER_TYPE_READ, Some(Layer.typeRead.getClass), None),
    (layerController.getLayersByTheme, LayerRouting.LAYERS_BY_THEME_READ, Some(ThemeInput.idRead.getClass), None),
    (layerController.getKmlAndStationsByCity, LayerRouting.LAYER_KML_BY_CITY_READ, Some(layerController.typeCodeRead.getClass), None),
    (layerController.getKmlAndStationsByDept, LayerRouting.LAYER_KML_BY_DEPT_READ, Some(layerController.typeCodeRead.getClass), None),
    (layerController.getKmlAndStationsByWatershed, LayerRouting.LAYER_KML_BY_WATERSHED_READ, Some(layerController.typeCodeRead.getClass), None),
    (layerController.getKmlAndStationsByStation, LayerRouting.LAYER_KML_BY_STATION_READ, Some(layerController.typeCodeRead.getClass), None),
    (layerThemeController.get, LayerRouting.LAYER_THEME_ALL_READ, None, None),
    (layerThemeController.getAll, LayerRouting.LAYER_THEME_ID_ALL_READ, None, None),
    (layerThemeController.getByLayerId, LayerRouting.LAYER_THEME_BY_LAYER_READ, Some(LayerTheme.idRead.getClass), None),
    (layerThemeController.getByTheme, LayerRouting.LAYER_THEME_BY_THEME_READ, Some(LayerTheme.themeRead.getClass), None),
    (layerThemeController.getLayer, LayerRouting.LAYER_THEME_READ, Some(LayerTheme.layerIdThemeRead.getClass), None),
    (layerThemeController.createLayerTheme, LayerRouting.LAYER_THEME_CREATE, Some(LayerTheme.layerThemeReads.getClass), None),
    (layerThemeController.updateLayerTheme, LayerRouting.LAYER_THEME_UPDATE, Some(LayerTheme.layerThemeReads.getClass), None),
    (layerThemeController.deleteLayerTheme, LayerRouting.LAYER_THEME_DELETE, Some(LayerTheme.layerThemeReads.getClass), None),
    (themeController.getThemes, LayerRouting.THEME_ALL_READ, None, None),
    (themeController.getTheme, LayerRouting.THEME_READ, Some(Theme.idRead.getClass), None),
    (themeController.createTheme, LayerRouting.THEME_CREATE, Some(ThemeInput.themeLayersReads.getClass), None),
    (themeController.updateTheme, LayerRouting.THEME_UPDATE, Some(ThemeInput.themeLayersReads.getClass), None),
    (themeController.deleteTheme, LayerRouting.THEME_DELETE, Some(ThemeInput.idRead.getClass), None),
    (themeController.getThemesAuthorizations, LayerRouting.THEME_AUTHORIZATION_ALL_READ, Some(domain.output.ThemeOutput.userRead.getClass), None),
    (themeController.getThemeAuthorizations, LayerRouting.THEME_AUTHORIZATION_READ, Some(domain.output.ThemeOutput.userIdRead.getClass), None),
    (kmlExportController.getKMLExport, LayerRouting.LAYER_KML_EXPORT, Some(KMLExport.jsonFormat.getClass), None)
  ))
}
