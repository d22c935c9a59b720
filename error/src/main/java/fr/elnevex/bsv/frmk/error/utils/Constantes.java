package fr.elnevex.bsv.frmk.error.utils;

/**
 * Classe regroupant l'ensemble des constantes necessaires a l'interception d'erreur
 *
 */
public class Constantes {

	/**
	 * Element XML : Correlation ID
	 */
	public static final String ELEMENT_VEO_CORRELATION_ID = "correlationID";

	/**
	 * Element XML : Code Erreur retournée au détenteur du service
	 */
	public static final String ELEMENT_VEO_CODE = "codeErr";

	/**
	 * Element XML : Message d'erreur retourné au détenteur du service
	 */
	public static final String ELEMENT_VEO_MESSAGE = "messageErr";

	/**
	 * Element XML : Heure de l'erreur
	 */
	public static final String ELEMENT_VEO_TIME = "time";

	/**
	 * Element XML : Nom du service déclencheur de l'erreur
	 */
	public static final String ELEMENT_VEO_SERVICE = "service";

	/**
	 * Element XML : Nom du composant intercepté
	 */
	public static final String ELEMENT_VEO_COMPONENT = "component";

	/**
	 * Element XML : Code Erreur d'origine
	 */
	public static final String ELEMENT_VEO_INIT_CODE = "initialCode";

	/**
	 * Element XML : Message d'origine
	 */
	public static final String ELEMENT_VEO_INIT_MESSAGE = "initialMessage";

	/**
	 * Element XML : Stack Trace d'origine
	 */
	public static final String ELEMENT_VEO_INIT_STACK_TRACE = "initialStackTrace";

	/**
	 * Element XML : Liste des proprietes
	 */
	public static final String ELEMENT_VEO_PROPS = "props";

	/**
	 * Element XML : Propriete courante
	 */
	public static final String ELEMENT_VEO_PROPERTY = "property";
	
	/**
	 * Element XML : Cle d'une propriete
	 */
	public static final String ELEMENT_VEO_PROP_CLE = "cle";

	/**
	 * Element XML : valeur d'une propriete
	 */
	public static final String ELEMENT_VEO_PROP_VALEUR = "valeur";

	/**
	 * Element XML : type d'exception "erreurTechnique"
	 */
	public static final String ELEMENT_VEO_EXCEPTION_TECHNIQUE = "erreurTechnique";
	
	/**
	 * Element XML : type d'exception "erreurFonctionnelle"
	 */
	public static final String ELEMENT_VEO_EXCEPTION_FONCTIONELLE = "erreurFonctionnelle";
	
	/**
	 * Element XML : type d'exception "serviceIndisponible"
	 */
	public static final String ELEMENT_VEO_EXCEPTION_INDISPO = "serviceIndisponible";
	
	/**
	 * Code de la Fault
	 */
	public static final String FAULT_CODE = "faultcode";
	
	/**
	 * Message retourné en cas d'erreur
	 */
	public static final String FAULT_STRING = "faultstring";
	
	/**
	 * Détail de l'erreur
	 */
	public static final String FAULT_DETAIL_ELEMENT = "detail";

	/**
	 * Constante de type pour une exception technique
	 */
	public static final int TYPE_EXCEPTION_TECHNIQUE = 0;

	/**
	 * Constante de type pour une exception fonctionnelle
	 */
	public static final int TYPE_EXCEPTION_FONCTIONELLE = 1;

	/**
	 * Constante de type pour une exception indisponible
	 */
	public static final int TYPE_EXCEPTION_INDISPONIBLE = 2;

	/**	
	 * Clé représentant le WildCard en memoire
	 */
	public static final String CLE_WILD_CARD_MEMOIRE = "MEMWILDCARD";

	/**
	 * Nom de la datasource pour l'intercepteur
	 */
	public static final String DATA_SOURCE_INTERCEPTEUR = "intercepteurVeolia";

	/**
	 * Nom du fichier de properties du module
	 */
	public static final String CLE_PROP_NOM_FICHIER = "IntercepteurVeolia.properties";

	/**
	 * Clé de properties pour le timeout de la persistance en base
	 */
	public static final String CLE_PROP_TIMEOUT_PERSISTANCE = "persistance.timeout";

	/**
	 * Clé de properties pour archiver le log des erreurs
	 */
	public static final String CLE_PROP_LOG_ERRORS_METHOD = "log.errors.method";

	/**
	 * Clé de properties pour le code d'erreur par defaut
	 */
	public static final String CLE_PROP_DEFAULT_ERROR_CODE = "default.error.code";

	/**
	 * Clé de properties pour le message d'erreur par defaut
	 */
	public static final String CLE_PROP_DEFAULT_ERROR_MESSAGE = "default.error.message";

	/**
	 * Clé de properties indiquant que le log des erreurs sera fait en base
	 */
	public static final String PROP_METHODE_BDD = "BDD";

	/**
	 * Clé de properties indiquant que le log des erreurs sera fait dans les logs de l'application
	 */
	public static final String PROP_METHODE_LOG = "LOG";

	/**
	 * Identifiant de type representant une methode de log indéfinie
	 */
	public static final int TYPE_METHODE_NONE = 0;

	/**
	 * Identifiant de type representant l'archivage des erreurs en BDD
	 */
	public static final int TYPE_METHODE_BDD = 1;

	/**
	 * Identifiant de type représentant l'archivage des erreurs dans les logs de l'application
	 */
	public static final int TYPE_METHODE_LOG = 2;
	
	/**
	 * Nom du logger utilisé pour archiver les erreurs dans les logs de l'application
	 */
	public static final String NOM_LOGGER_ARCHIVE = "INTERCEPTOR_ARCHIVE_LOGGER";
}
