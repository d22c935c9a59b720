/*
 * Stands in for the Petals component during tests. It builds the H2 database from the SQL script
 * under src/main/sql, writes the interceptor's settings file under PETALS_HOME, starts an
 * ErrorInterceptor and waits for its rule loader threads. It then pushes InOut responses through
 * handleMessageAcceptResponse and reads the fault back as a DOM. Callers run createSchema once,
 * then clearTables, insert and writeSettings before start, because start loads the rules. The
 * PETALS_HOME environment variable must be set, or building PETALS_HOME throws
 * NullPointerException when the class loads.
 */
package fr.elnevex.bsv.frmk.error;

import com.fenlalin.veolia.cdk.helpers.WrappedExchange;

import fr.elnevex.bsv.frmk.error.threading.DiagnostiqueLoader;
import fr.elnevex.bsv.frmk.error.threading.DiagnostiqueSpecifiqueLoader;
import fr.elnevex.bsv.frmk.error.utils.Constantes;
import fr.elnevex.bsv.frmk.stubs.ComponentStub;
import fr.elnevex.bsv.frmk.stubs.MessageExchangeStub;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange.Role;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.FileAppender;
import org.h2.tools.RunScript;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.message.ExchangeImpl;
import org.w3c.dom.Document;

/**
 * Plays the component that loads the interceptor, on an in-memory H2 database in Oracle mode
 * created from the shipped schema.
 */
public final class InterceptorHarness {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections; without it,
	 * each connect() would find an empty database. MODE=Oracle lets the shipped script run on H2.
	 */
	static final String URL = "jdbc:h2:mem:intercepteur;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static final String COMPONENT = "petals-bc-test";
	/**
	 * Set on every response built by respond, and expected back in the envelopes.
	 */
	static final String CORRELATION_ID = "corr-42";
	static final File PETALS_HOME = new File(System.getenv("PETALS_HOME"));
	static final File SETTINGS = new File(PETALS_HOME, "conf/IntercepteurVeolia.properties");

	private InterceptorHarness() {
	}

	static Connection connect() throws Exception {
		// User sa with an empty password, matching writeSettings, which writes no password line.
		return DriverManager.getConnection(URL, "sa", "");
	}

	static void createSchema() throws Exception {
		try (Connection connection = connect()) {
			RunScript.execute(connection, new FileReader("src/main/sql/intercepteurVeolia.sql"));
		}
	}

	static void clearTables() throws Exception {
		try (Connection connection = connect()) {
			for (String table : new String[] { "DIAGNOSTIQUE", "DIAGNOSTIQUE_SPECIFIQUE", "HISTORIQUE" }) {
				connection.createStatement().executeUpdate("DELETE FROM " + table);
			}
		}
	}

	/**
	 * Builds one placeholder per value, so values must match the table's column count and order.
	 * Nulls are bound as VARCHAR NULL.
	 */
	static void insert(String table, Object... values) throws Exception {
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (?");
		for (int i = 1; i < values.length; i++) {
			sql.append(", ?");
		}
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement(sql.append(")").toString())) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null) {
					statement.setNull(i + 1, Types.VARCHAR);
				} else {
					statement.setObject(i + 1, values[i]);
				}
			}
			statement.executeUpdate();
		}
	}

	/** Writes the settings file with the test database and the given extra lines. */
	static void writeSettings(String... lines) throws Exception {
		SETTINGS.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(SETTINGS)) {
			// Only the driver, URL and user are written; each extra line is appended as given.
			writer.write("datasource.jdbc.intercepteurVeolia.driver=org.h2.Driver\n"
					+ "datasource.jdbc.intercepteurVeolia.url=" + URL + "\n"
					+ "datasource.jdbc.intercepteurVeolia.user=sa\n");
			for (String line : lines) {
				writer.write(line + "\n");
			}
		}
	}

	/** Starts the interceptor as the component does, once its rule tables are loaded. */
	static ErrorInterceptor start() throws Exception {
		// Each start takes the configured archive file name, as in a new JVM.
		((FileAppender) org.apache.log4j.Logger.getLogger(Constantes.NOM_LOGGER_ARCHIVE).getAppender("ArchiveAppender"))
				.setFile("archive.log");
		ErrorInterceptor interceptor = new ErrorInterceptor();
		// Starts the interceptor with a stub component named COMPONENT and an empty parameter map;
		// the rule loader threads start from this call.
		interceptor.init(new ComponentStub(COMPONENT), "ErrorInterceptor", true, new HashMap<String, String>(),
				Logger.getLogger(ErrorInterceptor.class.getName()));
		awaitLoaders();
		return interceptor;
	}

	public static void awaitLoaders() throws InterruptedException {
		// getAllStackTraces is a snapshot of live threads, so a loader that has already finished
		// is skipped and one started after the snapshot is not awaited.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DiagnostiqueLoader || thread instanceof DiagnostiqueSpecifiqueLoader) {
				thread.join();
			}
		}
	}

	/**
	 * The arguments are pasted in without escaping, so each one must already be valid XML text or
	 * markup.
	 */
	static String fault(String code, String message, String detail) {
		return "<soapenv:Fault xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><faultcode>" + code
				+ "</faultcode><faultstring>" + message + "</faultstring>" + detail + "</soapenv:Fault>";
	}

	/** Hands the interceptor an InOut response carrying the fault (if any), and gives the fault after it. */
	static Document respond(ErrorInterceptor interceptor, Role role, String service, String faultXml) throws Exception {
		MessageExchangeStub jbiExchange = new MessageExchangeStub(role, MessageExchangeStub.IN_OUT);
		jbiExchange.setService(QName.valueOf(service));
		// This is the exchange property WrappedExchange reads as the correlation id.
		jbiExchange.setProperty("org.ow2.petals.propagate.correlation", CORRELATION_ID);
		// With a null faultXml the exchange has no fault, and respond returns null.
		if (faultXml != null) {
			Fault fault = jbiExchange.createFault();
			fault.setContent(new StreamSource(new StringReader(faultXml)));
			jbiExchange.setFault(fault);
		}
		Exchange exchange = new ExchangeImpl(jbiExchange);
		interceptor.handleMessageAcceptResponse(exchange, null, new HashMap<String, String>());
		// The fault handler holds the wrapper weakly: keep it in a local while the handler works.
		WrappedExchange wrappedExchange = new WrappedExchange(exchange);
		return wrappedExchange.getFaultHandler().getFaultAsDocument();
	}

	static String text(Document document, String tag) {
		// Returns the first element with that tag anywhere in the document; if there is none,
		// item(0) is null and this throws.
		return document.getElementsByTagName(tag).item(0).getTextContent();
	}
}
