package fr.elnevex.bsv.frmk.error.dao;

import fr.elnevex.bsv.frmk.error.exceptions.BDException;

import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Test;

/** In a JVM of its own, so the data source is built from these settings. */
public class ErrorDAOJdbcTest {

	@Test(expected = BDException.class)
	public void unreachableDatabaseGivesBDException() throws Exception {
		Logger logger = Logger.getLogger(ErrorDAOJdbcTest.class.getName());
		Properties settings = new Properties();
		settings.setProperty("datasource.jdbc.intercepteurVeolia.driver", "org.h2.Driver");
		settings.setProperty("datasource.jdbc.intercepteurVeolia.url", "jdbc:h2:mem:absent;IFEXISTS=TRUE");
		settings.setProperty("datasource.jdbc.intercepteurVeolia.maxwait", "100");
		DataSourceManager.getInstance().init(logger, settings);

		new ErrorDAOJdbc(logger).getListeDiagnostiques();
	}
}
