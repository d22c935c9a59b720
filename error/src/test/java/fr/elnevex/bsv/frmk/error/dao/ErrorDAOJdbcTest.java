/*
 * Points the data source at an H2 in-memory database that IFEXISTS=TRUE refuses to create. It
 * checks that the DAO reports the failed connection as BDException, and that DiagnostiqueManager
 * retries failed rule loads no more than once per timeout.
 */
package fr.elnevex.bsv.frmk.error.dao;

import static org.junit.Assert.assertEquals;

import fr.elnevex.bsv.frmk.error.InterceptorHarness;
import fr.elnevex.bsv.frmk.error.business.DiagnostiqueManager;
import fr.elnevex.bsv.frmk.error.exceptions.BDException;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.junit.BeforeClass;
import org.junit.Test;

/** In a JVM of its own, so the data source is built from these settings. */
public class ErrorDAOJdbcTest {

	private static final Logger LOGGER = Logger.getLogger(ErrorDAOJdbcTest.class.getName());

	@BeforeClass
	public static void unreachableDatabase() {
		Properties settings = new Properties();
		settings.setProperty("datasource.jdbc.intercepteurVeolia.driver", "org.h2.Driver");
		settings.setProperty("datasource.jdbc.intercepteurVeolia.url", "jdbc:h2:mem:absent;IFEXISTS=TRUE");
		settings.setProperty("datasource.jdbc.intercepteurVeolia.maxwait", "100");
		DataSourceManager.getInstance().init(LOGGER, settings);
	}

	@Test(expected = BDException.class)
	public void unreachableDatabaseGivesBDException() throws Exception {
		new ErrorDAOJdbc(LOGGER).getListeDiagnostiques();
	}

	@Test
	public void failedRuleLoadsAreTriedAgainOncePerTimeout() throws Exception {
		final AtomicInteger failedLoads = new AtomicInteger();
		LOGGER.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Counts SEVERE records whose message names getListeDiagnostiques, one for each
				// failed load.
				if (record.getLevel() == Level.SEVERE && record.getMessage().contains("getListeDiagnostiques")) {
					failedLoads.incrementAndGet();
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		// Timeout 200, then a 250 sleep, so both tables have expired before the first lookup.
		DiagnostiqueManager manager = new DiagnostiqueManager(LOGGER, 200);
		Thread.sleep(250);

		// The first lookup finds both tables expired; the next ones come while their reloads run.
		for (int i = 0; i < 5; i++) {
			manager.getDiagnostique(QName.valueOf("{urn:x}AD003"), "c", "m");
		}
		InterceptorHarness.awaitLoaders();
		// Four failures: one per table when the manager is built, plus one reload per table
		// started by the first expired lookup. The other four lookups start none while those
		// reloads run.
		assertEquals(4, failedLoads.get());
	}
}
