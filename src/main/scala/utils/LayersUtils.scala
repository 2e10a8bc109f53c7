/*
 * Builds a fixed catalogue of map layers and sorts them into numbered themes. Each Layer carries
 * an id, a French title, the code of its service type, the service address and an optional name
 * for the layer on that server. LAYERS gathers every declared layer. The theme-id constants and
 * LAYERS_LINKS place layers in themes, each with a position inside its theme. Nothing is computed
 * at run time: all values are fixed when the object is first used.
 */
package utils

import domain.{Layer, LayerTheme, LayerType}

/**
 * The vals of a Scala object are set up in the order they are declared, and a val read before its
 * own line has run is still null. LAYERS and LAYERS_LINKS read the layer vals, and LAYERS_LINKS
 * also reads the theme ids, so both must stay below everything they name. Moving either one upward
 * gives nulls or a NullPointerException when the object is first accessed.
 */
object LayersUtils {

  /**
   * A LayerType holds a number, a short name and a long name. Layers keep only its code, not the
   * LayerType itself, so a layer is matched to its service kind by that value alone.
   */
  val WMS = LayerType(0, "WMS", "Web Map Service")

  /**
   * Among the layers declared here, only EPCI uses this type's code.
   */
  val KML = LayerType(1, "KML", "Keyhole Markup Language")

  val WFS = LayerType(2, "WFS", "Web Feature Service")

  /**
   * The layer ids run from 0 to 34 in declaration order, with no gaps or repeats. LAYERS_LINKS
   * refers to layers through these ids, so a new layer needs an unused id, such as 35.
   */
  val REM_NAPPE: Layer =
    // The base address already holds a protocol version parameter, unlike most addresses here, so
    // the version is fixed in the address itself.
    Layer(0, "Zones sensibles aux remontées de nappes", WMS.code, "http://mapsref.brgm.fr/wxs/georisques/risques?VERSION=1.1.1", Some("REMNAPPE"))

  /**
   * Shares its address with REM_NAPPE; only the server layer name differs. The address alone
   * therefore does not tell these two layers apart.
   */
  val REM_NAPPE_FIABILITE: Layer =
    Layer(1, "Zones sensibles aux remontées de nappes avec prise en compte du niveau de fiabilité", WMS.code, "http://mapsref.brgm.fr/wxs/georisques/risques?VERSION=1.1.1", Some("REMNAPPE_FIAB"))

  /**
   * Ids 2 to 4 share one address and differ only in the level suffix of their layer name, which
   * matches the national, regional and local levels in their titles.
   */
  val ENTITES_O1_NV1: Layer =
    Layer(2, "Entités hydrogéologiques affleurantes (niveau national)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV1"))

  val ENTITES_O1_NV2: Layer =
    Layer(3, "Entités hydrogéologiques affleurantes (niveau régional)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV2"))

  val ENTITES_O1_NV3: Layer =
    Layer(4, "Entité hydrogéologiques affleurantes (niveau local)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV3"))

  val PLAN_EAU: Layer =
    Layer(5, "Plan d'eau", WMS.code, "http://services.sandre.eaufrance.fr/geo/eth_FXX?", Some("PlanEau"))

  val TRON_HYDRO_ENT_VIGICRUE: Layer =
    Layer(6, "Tronçons hydrographiques de vigilance crues - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/vic?", Some("TronHydEntVigiCru"))

  val TER_HYDRO_ENT_VIGICRUE: Layer =
    Layer(7, "Territoires hydrographiques de vigilance crues - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/vic?", Some("TerHydroEntVigiCru"))

  val HYDRO_ECO_REGION_2: Layer =
    Layer(8, "Hydroecorégions de niveau 2 (HER-2)", WMS.code, "http://services.sandre.eaufrance.fr/geo/mdo_FXX?", Some("Hydroecoregion2"))

  val TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX: Layer =
    Layer(9, "Tronçons élémentaires de masse d'eau cours d'eau - 2016", WMS.code, "http://services.sandre.eaufrance.fr/geo/MasseDEau_VRAP2016?", Some("TronconElemMasseDEauRiviere_FXX"))

  val AAC_FRA: Layer =
    Layer(10, "Aires d'Alimentation de Captage (AAC)", WMS.code, "http://services.sandre.eaufrance.fr/geo/MasseDEau_VRAP2016?", Some("AAC_FRA"))

  /**
   * SAGE, CONTRAT_MILIEU, ZRE and SEG_DPF all use the same address, so each one is picked out on
   * the server by its layer name.
   */
  val SAGE: Layer =
    Layer(11, "Schémas d'Aménagement et de Gestion des Eaux (SAGE) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("Sage"))

  val CONTRAT_MILIEU: Layer =
    Layer(12, "Contrats de milieu - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("ContratMilieu"))

  val ZONE_SENSIBLE_FXX: Layer =
    Layer(13, "Zones sensibles - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zs_FRA?", Some("ZoneSensibleFXX"))

  val ZRE: Layer =
    Layer(14, "Zones de répartition des eaux (ZRE) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("ZRE"))

  val PGC_FXX: Layer =
    Layer(15, "Périmètre de Gestion Collective (PGC) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/PGC?", Some("PGC_FXX"))

  val SEG_DPF: Layer =
    Layer(16, "Segments du Domaine Public Fluvial (DPF) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("SegDPF"))

  val RISQUE_INONDATION: Layer =
    // The option holds five server layer names joined by commas. WMS lets one map request list
    // several layers separated by commas and draws them in list order. This single catalogue entry
    // therefore shows all five together under one title and one id.
    Layer(17, "Territoires à Risques d'Inondation (TRI)", WMS.code, "http://carto.sigloire.fr/cgi-bin/mapserv?",
      Some("n_tri_nant2014_inondable_s_044,n_tri_snaz2014_inondable_s_044,n_tri_aigu2014_carte_inond_s_085,n_tri_noir2015_inondable_s_085,n_tri_ange2013_carte_inond_s_049"))

  val SCAN_F_GEOL250: Layer =
    Layer(18, "Cartes géologiques 1/250 000ième", WMS.code, "http://geoservices.brgm.fr/geologie?", Some("SCAN_F_GEOL250"))

  val IDPR_50M: Layer =
    // Uses the same host as SCAN_F_GEOL250 but a different layer name.
    Layer(19, "Indice de Développement et de Persistance des Réseaux", WMS.code, "http://geoservices.brgm.fr/geologie", Some("IDPR"))

  val S2_2016_ALL_FEATURES: Layer =
    // Ids 20 to 23 share one address, and each layer name starts with a workspace prefix followed
    // by a colon. That prefix is part of the name the server expects, so it must stay in the
    // string.
    Layer(20, "Classification 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:S2_2016_AllFeatures"))

  val S2_2016_ALL_FEATURES_20M: Layer =
    Layer(21, "Classification 2016 20 m", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:S2_2016_AllFeatures_20m"))

  val VALIDITE_2016: Layer =
    Layer(22, "Validité 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:PixelsValidity_ColorIndexed_S2_2016_AllFeatures"))

  val CONFIANCE_2016: Layer =
    Layer(23, "Confiance 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:Confidence_ColorIndexed_S2_2016_AllFeatures"))

  val C_GAZ: Layer =
    // Ids 24 to 26 and 31 to 33 all use this same address and differ only in layer name.
    Layer(24, "Canalisations de transport de matières dangereuses : Gaz naturel", WMS.code, "http://georisques.gouv.fr/services?", Some("C_GAZ"))

  val C_HYDROCARBURES: Layer =
    Layer(25, "Canalisations de transport de matières dangereuses : Hydrocarbures", WMS.code, "http://georisques.gouv.fr/services?", Some("C_HYDROCARBURES"))

  val C_PRODUITS_CHIM: Layer =
    Layer(26, "Canalisations de transport de matières dangereuses : Produits chimiques", WMS.code, "http://georisques.gouv.fr/services?", Some("C_PRODUITS_CHIM"))

  val MASSE_EAU_SOUTERRAINE: Layer =
    Layer(27, "Masse d'eau souterraine Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/mdo_FXX?", Some("MasseDEauSouterraine"))

  val REGION_BIOGEOGRAPHIQUE: Layer =
    Layer(28, "Régions biogéographique", WMS.code, "http://ws.carmencarto.fr/WMS/119/fxx_ref?", Some("MNHN___INPN___Metropole"))

  val RESEAU_ELECTRIQUE: Layer =
    Layer(29, "Réseau éléctrique", WMS.code, "https://carto.atlasante.fr/cgi-bin/mapserv?", Some("MetropoleReseauelectriqueBDTop"))

  val TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS: Layer =
    Layer(30, "Territoires à Risques Importants d'Inondation", WMS.code, "http://ws.carmen.developpement-durable.gouv.fr/WMS/203/communes_tri?", Some("Territoires_a_Risques_Importants_d_Inondation"))

  val PPRN_COMMUNE_RISQINOND_APPROUV: Layer =
    Layer(31, "Communes concernées par un PPR Inondation approuvé", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRN_COMMUNE_RISQINOND_APPROUV"))

  val PPRT_COMMUNE_RISQIND_APPROUV: Layer =
    Layer(32, "Communes concernées par un PPR Risque industriel approuvé", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRT_COMMUNE_RISQIND_APPROUV"))

  val PPRT_COMMUNE_GASPAR: Layer =
    Layer(33, "Communes concernées par un PPR technologiques", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRT_COMMUNE_GASPAR"))

  val EPCI: Layer =
    // EPCI is the only layer here of KML type. Its address points straight at a single file rather
    // than at a service endpoint, and its layer name repeats the val's name.
    Layer(34, "EPCI", KML.code, "https://layers.example/kml/EPCI_2018.kml", Some("EPCI"))

  /**
   * Holds 35 entries, and each declared layer appears exactly once. The order is not by id: the
   * first nineteen follow the alphabetical order of their val names, and the rest run from id 19
   * to 34. Code that needs id order has to sort this list. A new layer is not listed until it is
   * added here as well.
   */
  val LAYERS: Seq[Layer] = Seq(
    AAC_FRA,
    CONTRAT_MILIEU,
    ENTITES_O1_NV1,
    ENTITES_O1_NV2,
    ENTITES_O1_NV3,
    HYDRO_ECO_REGION_2,
    PGC_FXX,
    PLAN_EAU,
    REM_NAPPE,
    REM_NAPPE_FIABILITE,
    RISQUE_INONDATION,
    SAGE,
    SCAN_F_GEOL250,
    SEG_DPF,
    TER_HYDRO_ENT_VIGICRUE,
    TRON_HYDRO_ENT_VIGICRUE,
    TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX,
    ZONE_SENSIBLE_FXX,
    ZRE,
    IDPR_50M,
    S2_2016_ALL_FEATURES,
    S2_2016_ALL_FEATURES_20M,
    VALIDITE_2016,
    CONFIANCE_2016,
    C_GAZ,
    C_HYDROCARBURES,
    C_PRODUITS_CHIM,
    MASSE_EAU_SOUTERRAINE,
    REGION_BIOGEOGRAPHIQUE,
    RESEAU_ELECTRIQUE,
    TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS,
    PPRN_COMMUNE_RISQINOND_APPROUV,
    PPRT_COMMUNE_RISQIND_APPROUV,
    PPRT_COMMUNE_GASPAR,
    EPCI
  )

  /**
   * The theme ids run from 0 to 11 and are all different. They are wrapped in Some so they can be
   * passed straight in as the theme argument of LayerTheme in LAYERS_LINKS.
   */
  val PIEZOMETER_THEME_ID: Option[Int] = Some(0)
  val HYDROMETER_THEME_ID: Option[Int] = Some(1)
  val METEOROLOGY_THEME_ID: Option[Int] = Some(2)
  val HYDROMORPHOLOGY_THEME_ID: Option[Int] = Some(3)
  val HYDROBIOLOGY_THEME_ID: Option[Int] = Some(4)
  /**
   * PC_THEME_ID (5) is the theme marked as water-quality ("Qualité des milieux") in the grouping
   * comments of LAYERS_LINKS.
   */
  val PC_THEME_ID: Option[Int] = Some(5)
  val AGRO_THEME_ID: Option[Int] = Some(6)
  val INDUSTRY_THEME_ID: Option[Int] = Some(7)
  val WATERSUPPLY_THEME_ID: Option[Int] = Some(8)
  val ADMINISTRATION_THEME_ID: Option[Int] = Some(9)
  val NATURE_LANDSCAPE_THEME_ID: Option[Int] = Some(10)
  /**
   * Among these themes, GROUND_BASEMENT_THEME_ID (11) holds a single link in LAYERS_LINKS: ZRE, at
   * position 1.
   */
  val GROUND_BASEMENT_THEME_ID: Option[Int] = Some(11)

  /**
   * Each link joins a layer, by its id, to a theme, and the third value is the layer's position
   * within that theme. Layers with no entry here, such as EPCI (id 34), get no theme from this
   * list. The trailing comma after the last entry is accepted only because the closing
   * parenthesis sits on its own line.
   */
  val LAYERS_LINKS: Seq[LayerTheme] = Seq(
    //Piézomètre
    LayerTheme(REM_NAPPE.id, PIEZOMETER_THEME_ID, Some(1)),
    LayerTheme(REM_NAPPE_FIABILITE.id, PIEZOMETER_THEME_ID, Some(2)),
    LayerTheme(ENTITES_O1_NV1.id, PIEZOMETER_THEME_ID, Some(3)),

    //Qualité des milieux
    LayerTheme(ENTITES_O1_NV2.id, PC_THEME_ID, Some(1)),

    //Administration
    LayerTheme(ENTITES_O1_NV3.id, ADMINISTRATION_THEME_ID, Some(1)),

    //Alimentation en eau
    LayerTheme(PLAN_EAU.id, WATERSUPPLY_THEME_ID, Some(1)),

    //Administration
    LayerTheme(TRON_HYDRO_ENT_VIGICRUE.id, ADMINISTRATION_THEME_ID, Some(2)),

    //Alimentation en eau
    LayerTheme(TER_HYDRO_ENT_VIGICRUE.id, WATERSUPPLY_THEME_ID, Some(2)),

    //Administration
    LayerTheme(HYDRO_ECO_REGION_2.id, ADMINISTRATION_THEME_ID, Some(3)),
    LayerTheme(TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX.id, ADMINISTRATION_THEME_ID, Some(4)),
    LayerTheme(AAC_FRA.id, ADMINISTRATION_THEME_ID, Some(5)),
    LayerTheme(SAGE.id, ADMINISTRATION_THEME_ID, Some(6)),
    LayerTheme(CONTRAT_MILIEU.id, ADMINISTRATION_THEME_ID, Some(7)),
    LayerTheme(ZONE_SENSIBLE_FXX.id, ADMINISTRATION_THEME_ID, Some(8)),

    //Sol et sous-sol
    LayerTheme(ZRE.id, GROUND_BASEMENT_THEME_ID, Some(1)),

    //Piézomètre
    LayerTheme(PGC_FXX.id, PIEZOMETER_THEME_ID, Some(4)),

    //Agroécologie
    LayerTheme(SEG_DPF.id, AGRO_THEME_ID, Some(1)),
    LayerTheme(RISQUE_INONDATION.id, AGRO_THEME_ID, Some(2)),
    LayerTheme(SCAN_F_GEOL250.id, AGRO_THEME_ID, Some(3)),
    LayerTheme(IDPR_50M.id, AGRO_THEME_ID, Some(4)),

    //Industrie
    LayerTheme(S2_2016_ALL_FEATURES.id, INDUSTRY_THEME_ID, Some(1)),
    LayerTheme(S2_2016_ALL_FEATURES_20M.id, INDUSTRY_THEME_ID, Some(2)),
    LayerTheme(VALIDITE_2016.id, INDUSTRY_THEME_ID, Some(3)),

    //Piézomètre
    LayerTheme(CONFIANCE_2016.id, PIEZOMETER_THEME_ID, Some(5)),

    //Qualité des milieux
    LayerTheme(C_GAZ.id, PC_THEME_ID, Some(2)),

    //Météorologie
    LayerTheme(C_HYDROCARBURES.id, METEOROLOGY_THEME_ID, Some(1)),

    //Industrie
    LayerTheme(C_PRODUITS_CHIM.id, INDUSTRY_THEME_ID, Some(4)),

    //Administration
    LayerTheme(MASSE_EAU_SOUTERRAINE.id, ADMINISTRATION_THEME_ID, Some(9)),
    LayerTheme(REGION_BIOGEOGRAPHIQUE.id, ADMINISTRATION_THEME_ID, Some(10)),
    LayerTheme(RESEAU_ELECTRIQUE.id, ADMINISTRATION_THEME_ID, Some(11)),
    LayerTheme(TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS.id, ADMINISTRATION_THEME_ID, Some(12)),
    LayerTheme(PPRN_COMMUNE_RISQINOND_APPROUV.id, ADMINISTRATION_THEME_ID, Some(13)),
    LayerTheme(PPRT_COMMUNE_RISQIND_APPROUV.id, ADMINISTRATION_THEME_ID, Some(14)),
    LayerTheme(PPRT_COMMUNE_GASPAR.id, ADMINISTRATION_THEME_ID, Some(15)),
  )

}
