-- Tables read and written by the DAOs; kml_polygon columns hold KML text
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE IF NOT EXISTS carto_couches (
  id integer PRIMARY KEY,
  nom text NOT NULL,
  typecouche integer NOT NULL,
  lien text,
  codecouches text,
  projection text,
  source text
);

CREATE TABLE IF NOT EXISTS carto_couches_liens (
  idcouche integer NOT NULL,
  idtheme integer NOT NULL,
  ordre integer,
  PRIMARY KEY (idcouche, idtheme)
);

CREATE TABLE IF NOT EXISTS carto_themes (
  id integer PRIMARY KEY,
  nom text NOT NULL,
  couleur text,
  ordre integer,
  themeaquadb boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS utilisateurs_carto (
  login text,
  idtheme integer,
  idcouche integer,
  visible boolean,
  visibleaccueil boolean,
  visiblehydro boolean,
  visibleinstallation boolean,
  visiblepiezo boolean,
  visiblepluvio boolean,
  visiblequalito boolean,
  visiblereferentiels boolean,
  visibleunitesdistrib boolean,
  visibleunitesprod boolean
);

CREATE TABLE IF NOT EXISTS communes (codecommune text PRIMARY KEY, numdept text, kml_polygon text);

CREATE TABLE IF NOT EXISTS depart_region (code_depart text PRIMARY KEY, kml_polygon text);

CREATE TABLE IF NOT EXISTS bassins_versants (code text PRIMARY KEY, nom text, kml_polygon text);

CREATE TABLE IF NOT EXISTS qualitometres (
  codequalitometre integer PRIMARY KEY, codebss text, nom text, x double precision, y double precision, typestation text
);

CREATE TABLE IF NOT EXISTS piezometres (
  codepiezometre integer PRIMARY KEY, codebss text, nom text, x double precision, y double precision
);

CREATE TABLE IF NOT EXISTS pluviometres (
  codepluviometre integer PRIMARY KEY, identifiant text, nom text, x double precision, y double precision
);

CREATE TABLE IF NOT EXISTS stations_hydro (
  codestation integer PRIMARY KEY, codehydro text, nom text, x double precision, y double precision
);
