/*
 * Creates and caches pooled JDBC datasources keyed by a configuration name, and hands out
 * connections from them. A caller first obtains the single instance with getInstance, then calls
 * init with a logger and the application properties; until both are set, getDataSource and
 * getConnection throw NotInitialisedException. The first request for a key builds a
 * BasicDataSource from properties named "datasource.jdbc.<key>.<field>" and stores it in a static
 * map. Later requests for that key reuse the stored datasource.
 */
package fr.elnevex.bsv.frmk.error.dao;

import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Classe de gestion des datasource
 * 
 * 
 */
public class DataSourceManager {
	// datasource
	private static HashMap<String, DataSource> datasources = new HashMap<String, DataSource>();
	// logger
	static Logger logger = null;
	// for traces, logs
	private final String THIS_CLASS = "[" + this.getClass().getName() + "]";
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only way to get an
	 * instance.
	 */
	private static DataSourceManager mInstance = null;
	/**
	 * Set only through init; together with the static logger, it decides isInitialised.
	 */
	private Properties mAppProperties = null;

	private DataSourceManager() {
		super();
	}

	/**
	 * Methode singleton... permet de forcer l'initilialisation avant l'appel de l'instance
	 * @param argLogger Le logger
	 * @param appProperties Les propriétés de l'application 
	 */
	public void init(Logger argLogger, Properties appProperties) {
		logger = argLogger;
		mAppProperties = appProperties;
	}

	public static synchronized DataSourceManager getInstance() {
		if (mInstance == null) {
			mInstance = new DataSourceManager();
		}
		return mInstance;
	}
	
	private boolean isInitialised() {
		// Both must be non-null; calling init with a null argument leaves the manager
		// uninitialised.
		return ((null != logger) && (null != mAppProperties));
	}

	/**
	 * 
	 * Création d'un datasource à partir de ses propriétés et placement dans la hashmap
	 * 
	 * @param cleDataSourceManagerProperties
	 *            clé du datasource (associée au datasource)
	 */
	public void generateDataSource(String cleDataSourceManagerProperties)
			throws BDException {
		try {
			// Keys are built as "datasource.jdbc." + key + suffix; for key "abc", the driver is
			// read from "datasource.jdbc.abc.driver".
			String driver = mAppProperties.getProperty("datasource.jdbc."
					+ cleDataSourceManagerProperties + ".driver");
			String user = mAppProperties.getProperty("datasource.jdbc."
					+ cleDataSourceManagerProperties + ".user");
			String password = mAppProperties.getProperty("datasource.jdbc."
					+ cleDataSourceManagerProperties + ".password");
			String connectURL = mAppProperties.getProperty("datasource.jdbc."
					+ cleDataSourceManagerProperties + ".url");
			String maxWait = mAppProperties.getProperty("datasource.jdbc."
					+ cleDataSourceManagerProperties + ".maxwait");
			String maxPoolSize = mAppProperties.getProperty("datasource.jdbc."
					+ cleDataSourceManagerProperties + ".maxpoolsize");
			
			int intMaxWait;
			try {
				// A missing property gives null, and Integer.parseInt(null) throws
				// NumberFormatException, so absent and non-numeric values both take the default
				// below.
				intMaxWait = Integer.parseInt(maxWait);
			} catch (NumberFormatException nfe) {
				logger.severe(THIS_CLASS
					+ "generateDataSource - Unable to parse max wait : "
					+ maxWait);
				// Fallback wait of 3000, passed to setMaxWait.
				intMaxWait = 3000;
			} 

			int intMaxPoolSize;
			try {
				intMaxPoolSize = Integer.parseInt(maxPoolSize);
			} catch (NumberFormatException nfe) {
				logger.severe(THIS_CLASS
					+ "generateDataSource - Unable to parse max pool size : "
					+ maxPoolSize);
				// Fallback pool size of 20, passed to setMaxActive.
				intMaxPoolSize = 20;
			}
			
			BasicDataSource bds = new BasicDataSource();
			bds.setMaxWait(intMaxWait);
			bds.setDriverClassName(driver);
			bds.setUsername(user);
			bds.setPassword(password);
			bds.setUrl(connectURL);
			bds.setMaxActive(intMaxPoolSize);
			// put replaces any datasource already stored under this key.
			datasources.put(cleDataSourceManagerProperties, bds);
		} catch (Exception e) {
			logger.severe(THIS_CLASS
					+ "generateDataSource - Erreur dans la création du datasource"
					+ e.toString());
			throw new BDException(
					"classe DataSourceManager, methode generateDataSource, ERR Création BasicDataSource : "
							+ e.toString());
		}
	}

	public DataSource getDataSource(String nomDataSource) throws BDException, NotInitialisedException {
		if (!isInitialised()) throw new NotInitialisedException(DataSourceManager.class.getName());
		// synchronized pour la liste car création contextuelle de ds si non existant
		synchronized (datasources) {
			if (!datasources.containsKey(nomDataSource) 
					|| (datasources.get(nomDataSource) == null)) {
				generateDataSource(nomDataSource);
			}
			return datasources.get(nomDataSource);
		}
	}

	public Connection getConnection(String cleDataSourceManagerProperties)
			throws BDException, SQLException, NotInitialisedException {
		// Each call borrows a new connection that the caller must close, as the DAO methods do in
		// their finally blocks.
		return getDataSource(cleDataSourceManagerProperties).getConnection();
	}
}
