-- Stand-in for the maker's user tables, read by stubs/fr/aquasys/daeau/user/itf/UserDao.scala
CREATE TABLE IF NOT EXISTS utilisateurs (login text PRIMARY KEY, applicatif boolean NOT NULL DEFAULT false);
CREATE TABLE IF NOT EXISTS utilisateurs_habilitations (login text NOT NULL, habilitation text NOT NULL);
