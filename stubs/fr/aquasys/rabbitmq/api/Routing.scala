// Stand-in for the maker's routing keys (fr.aquasys.rabbitmq.api), which are served nowhere: the
// exchange, the layer queue and one distinct routing key for each route of LayersController.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
}

object LayerRouting {
  val LAYER_RPC = "layer.rpc"

  val LAYER_ALL_READ = "layer.all.read"
  val LAYER_ID_READ = "layer.id.read"
  val LAYER_NAME_READ = "layer.name.read"
  val LAYER_URL_READ = "layer.url.read"
  val LAYER_READ = "layer.read"
  val LAYER_TYPE_READ = "layer.type.read"
  val LAYERS_BY_THEME_READ = "layers.by.theme.read"
  val LAYER_KML_BY_CITY_READ = "layer.kml.by.city.read"
  val LAYER_KML_BY_DEPT_READ = "layer.kml.by.dept.read"
  val LAYER_KML_BY_WATERSHED_READ = "layer.kml.by.watershed.read"
  val LAYER_KML_BY_STATION_READ = "layer.kml.by.station.read"
  val LAYER_KML_EXPORT = "layer.kml.export"

  val LAYER_THEME_ALL_READ = "layer.theme.all.read"
  val LAYER_THEME_ID_ALL_READ = "layer.theme.id.all.read"
  val LAYER_THEME_BY_LAYER_READ = "layer.theme.by.layer.read"
  val LAYER_THEME_BY_THEME_READ = "layer.theme.by.theme.read"
  val LAYER_THEME_READ = "layer.theme.read"
  val LAYER_THEME_CREATE = "layer.theme.create"
  val LAYER_THEME_UPDATE = "layer.theme.update"
  val LAYER_THEME_DELETE = "layer.theme.delete"

  val THEME_ALL_READ = "theme.all.read"
  val THEME_READ = "theme.read"
  val THEME_CREATE = "theme.create"
  val THEME_UPDATE = "theme.update"
  val THEME_DELETE = "theme.delete"
  val THEME_AUTHORIZATION_ALL_READ = "theme.authorization.all.read"
  val THEME_AUTHORIZATION_READ = "theme.authorization.read"
}
