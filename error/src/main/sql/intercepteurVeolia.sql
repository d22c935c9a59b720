-- Schéma de la base de l'intercepteur d'erreurs (Oracle).
-- H2 ouvert en MODE=Oracle le joue tel quel.

-- Diagnostics génériques : NOM_SERVICE ou CODE_ORIGINE à NULL valent pour tout service ou tout code.
-- MESSAGE_ORIGINE est une expression régulière qui doit couvrir tout le faultstring.
-- CODE_TYPE_EXCEPTION : 0 erreur technique, 1 erreur fonctionnelle, 2 service indisponible.
CREATE TABLE DIAGNOSTIQUE (
  NOM_SERVICE         VARCHAR2(255),
  CODE_ORIGINE        VARCHAR2(255),
  MESSAGE_ORIGINE     VARCHAR2(4000),
  CODE_TYPE_EXCEPTION NUMBER(1),
  CODE_VEOLIA         VARCHAR2(255),
  MESSAGE_VEOLIA      VARCHAR2(4000),
  PRIORITE            NUMBER(10)
);

-- Diagnostics spécifiques : CHEMIN_MSG_SPE et CHEMIN_CODE_SPE sont des XPath évalués sur le
-- detail de la faute, EXPR_MESSAGE une expression régulière sur le message trouvé.
CREATE TABLE DIAGNOSTIQUE_SPECIFIQUE (
  NOM_SERVICE         VARCHAR2(255),
  CHEMIN_MSG_SPE      VARCHAR2(1000),
  EXPR_MESSAGE        VARCHAR2(4000),
  CHEMIN_CODE_SPE     VARCHAR2(1000),
  CODE_TYPE_EXCEPTION NUMBER(1),
  CODE_VEOLIA_DEFAUT  VARCHAR2(255),
  PRIORITE            NUMBER(10)
);

-- Historique des fautes traitées (log.errors.method=BDD).
CREATE TABLE HISTORIQUE (
  ID_HISTO     NUMBER(19) PRIMARY KEY,
  SERVICE      VARCHAR2(255),
  CODE         VARCHAR2(255),
  MESSAGE      VARCHAR2(4000),
  NOUVEAU_CODE VARCHAR2(255)
);

CREATE SEQUENCE SEQ_HISTORIQUE START WITH 1 INCREMENT BY 1;

CREATE SEQUENCE SEQ_ID_CORRELATION START WITH 1 INCREMENT BY 1;
