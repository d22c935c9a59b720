/*
 * Drives the error interceptor end to end against the in-memory database built by
 * InterceptorHarness. Each test seeds rule rows, starts an interceptor, which waits for its rule
 * loaders, and hands it a response with a fault, then reads back the rewritten fault. Generic
 * rules come from DIAGNOSTIQUE and specific rules from DIAGNOSTIQUE_SPECIFIQUE, which are matched
 * against the fault detail. Further tests cover envelopes already in the fault, the default code
 * and message, the BDD and LOG history methods, responses left untouched, and reloading after the
 * timeout. Rows must be inserted before start(), because start loads the tables; only the reload
 * test adds one afterwards.
 */
package fr.elnevex.bsv.frmk.error;

import static fr.elnevex.bsv.frmk.error.InterceptorHarness.CORRELATION_ID;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.PETALS_HOME;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.fault;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.insert;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.respond;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.start;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.text;
import static fr.elnevex.bsv.frmk.error.InterceptorHarness.writeSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jbi.messaging.MessageExchange.Role;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ErrorInterceptorTest {

	/**
	 * The tests expect this single stackTrace child to come back as one cle/valeur property whose
	 * value is the child's markup.
	 */
	private static final String DETAIL = "<detail><stackTrace>boom</stackTrace></detail>";

	/**
	 * Runs once per class; the named in-memory database survives between connections because of
	 * DB_CLOSE_DELAY=-1 in the harness URL.
	 */
	@BeforeClass
	public static void createDatabase() throws Exception {
		InterceptorHarness.createSchema();
	}

	/**
	 * Every test starts with empty tables and logging method NONE, so no HISTORIQUE row or archive
	 * line appears unless the test asks for one.
	 */
	@Before
	public void emptyDatabase() throws Exception {
		InterceptorHarness.clearTables();
		writeSettings("log.errors.method=NONE");
	}

	private static Document respondProvider(ErrorInterceptor interceptor, String service, String faultXml) throws Exception {
		return respond(interceptor, Role.PROVIDER, service, faultXml);
	}

	/**
	 * Values follow the DIAGNOSTIQUE column order: service, fault code, faultstring regex,
	 * envelope type, new code, new message, then a constant 1. A null service or code is stored as
	 * SQL NULL, and the lookup test shows it acting as a wildcard.
	 */
	private static void rule(String service, String code, String regex, int type, String newCode, String newMessage)
			throws Exception {
		insert("DIAGNOSTIQUE", service, code, regex, type, newCode, newMessage, 1);
	}

	@Test
	public void genericRuleRewritesTheFaultIntoTheEnvelopeOfItsType() throws Exception {
		// The array index is the type column value: type 0 gives an erreurTechnique envelope, 1
		// gives erreurFonctionnelle and 2 gives serviceIndisponible.
		String[] envelopes = { "erreurTechnique", "erreurFonctionnelle", "serviceIndisponible" };
		for (int type = 0; type < envelopes.length; type++) {
			// Adds one rule per type, for services AD000, AD001 and AD002, each matching any
			// faultstring that contains 503.
			rule("AD00" + type, "soapenv:Server", ".*503.*", type, "Server-" + type, "Message " + type);
		}
		ErrorInterceptor interceptor = start();

		for (int type = 0; type < envelopes.length; type++) {
			// Only the local part of the service QName is compared with the rule's service column.
			// For example, {urn:example}AD001 finds the rule stored as AD001.
			Document result = respondProvider(interceptor, "{urn:example}AD00" + type,
					fault("soapenv:Server", "Transport error: 503", DETAIL));

			assertEquals("Server-" + type, text(result, "faultcode"));
			assertEquals("Message " + type, text(result, "faultstring"));
			// The envelope must be the detail's only child, so the original stackTrace element is
			// not kept next to it.
			Element detail = (Element) result.getElementsByTagName("detail").item(0);
			Element envelope = (Element) detail.getFirstChild();
			assertEquals(envelopes[type], envelope.getTagName());
			assertEquals(1, detail.getChildNodes().getLength());
			// The envelope holds the exchange's correlation id, the new and the initial code and
			// message, and the local service name.
			assertEquals(CORRELATION_ID, text(result, "correlationID"));
			assertEquals("Server-" + type, text(result, "codeErr"));
			assertEquals("Message " + type, text(result, "messageErr"));
			assertEquals("AD00" + type, text(result, "service"));
			assertEquals("soapenv:Server", text(result, "initialCode"));
			assertEquals("Transport error: 503", text(result, "initialMessage"));
			// The timestamp is yyyy-MM-ddTHH:mm:ss, with no fraction of a second and no zone.
			assertTrue(text(result, "time").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
			// The old detail child becomes a key/value pair: the element name is the key and its
			// full markup is the value.
			assertEquals("stackTrace", text(result, "cle"));
			assertEquals("<stackTrace>boom</stackTrace>", text(result, "valeur"));
		}
	}

	@Test
	public void genericRulesAreLookedUpFromTheMostToTheLeastPrecise() throws Exception {
		// Traced cases: AD003 with code c gives exact; OTHER with c gives anyService (null
		// service); AD003 with d gives anyCode (null code); OTHER with d gives anyServiceAnyCode.
		rule("AD003", "c", ".*503.*", 0, "exact", "m");
		rule(null, "c", ".*503.*", 0, "anyService", "m");
		rule("AD003", null, ".*503.*", 0, "anyCode", "m");
		rule(null, null, ".*503.*", 0, "anyServiceAnyCode", "m");
		// The bare regex 503 does not match the whole of "error 503", so AD004 with code c falls
		// through to the anyService rule.
		rule("AD004", "c", "503", 0, "partialMatch", "m");
		// Both this rule and anyService match AD005 with code c; anyService wins, so an exact code
		// ranks above an exact service.
		rule("AD005", null, ".*503.*", 0, "anyCodeForAD005", "m");
		ErrorInterceptor interceptor = start();

		assertEquals("exact", text(respondProvider(interceptor, "{urn:other}AD003", fault("c", "error 503", "")), "faultcode"));
		assertEquals("anyService", text(respondProvider(interceptor, "{urn:x}OTHER", fault("c", "error 503", "")), "faultcode"));
		assertEquals("anyCode", text(respondProvider(interceptor, "{urn:x}AD003", fault("d", "error 503", "")), "faultcode"));
		assertEquals("anyServiceAnyCode", text(respondProvider(interceptor, "{urn:x}OTHER", fault("d", "error 503", "")), "faultcode"));
		// The regex must match the whole faultstring.
		assertEquals("anyService", text(respondProvider(interceptor, "{urn:x}AD004", fault("c", "error 503", "")), "faultcode"));
		// Any service with the exact code comes before the exact service with any code.
		assertEquals("anyService", text(respondProvider(interceptor, "{urn:x}AD005", fault("c", "error 503", "")), "faultcode"));
	}

	@Test
	public void specificRuleReadsTheDetailAndWinsOverGenericRules() throws Exception {
		// A catch-all generic rule, so any specific rule that fails to apply shows up as
		// "generic".
		rule(null, null, ".*", 0, "generic", "generic");
		// Columns as the assertions use them: service, detail element name, regex on that
		// element's text, name of the element holding the new code (or null), envelope type,
		// default code, constant 1.
		insert("DIAGNOSTIQUE_SPECIFIQUE", "SPE1", "stackTrace", "boom.*", "code", 1, "SPE-DEFAULT", 1);
		insert("DIAGNOSTIQUE_SPECIFIQUE", "SPE2", "stackTrace", "boom.*", null, 2, "SPE-DEFAULT", 1);
		insert("DIAGNOSTIQUE_SPECIFIQUE", "SPE3", "stackTrace", "boom.*", "missing", 1, "SPE-DEFAULT", 1);
		insert("DIAGNOSTIQUE_SPECIFIQUE", "SPE4", "stackTrace", "other.*", "code", 1, "SPE-DEFAULT", 1);
		ErrorInterceptor interceptor = start();
		// The stackTrace text "boom here" matches boom.*, so the rules for SPE1, SPE2 and SPE3
		// apply, while SPE4's other.* does not.
		String detail = "<detail><stackTrace>boom here</stackTrace><code>SPE-42</code></detail>";

		Document withCode = respondProvider(interceptor, "{urn:x}SPE1", fault("c", "m", detail));
		// SPE1 takes the code from the <code> element, takes the faultstring from the matched
		// stackTrace text, and uses type 1. Each of the two detail children becomes one property.
		assertEquals("SPE-42", text(withCode, "faultcode"));
		assertEquals("boom here", text(withCode, "faultstring"));
		assertEquals("erreurFonctionnelle", ((Element) withCode.getElementsByTagName("detail").item(0)).getFirstChild().getNodeName());
		assertEquals(2, withCode.getElementsByTagName("property").getLength());

		Document noCodePath = respondProvider(interceptor, "{urn:x}SPE2", fault("c", "m", detail));
		// With no code element configured, the default code applies, and type 2 gives the
		// serviceIndisponible envelope.
		assertEquals("SPE-DEFAULT", text(noCodePath, "faultcode"));
		assertEquals(1, noCodePath.getElementsByTagName("serviceIndisponible").getLength());
		// SPE3 names a code element that is missing from the detail, so the default code applies
		// as well.
		assertEquals("SPE-DEFAULT", text(respondProvider(interceptor, "{urn:x}SPE3", fault("c", "m", detail)), "faultcode"));
		// When a specific rule's regex misses, the generic rule takes over.
		assertEquals("generic", text(respondProvider(interceptor, "{urn:x}SPE4", fault("c", "m", detail)), "faultcode"));
	}

	@Test
	public void existingEnvelopeKeepsItsContentButGetsACorrelationId() throws Exception {
		// The catch-all rule matches here, yet the existing envelope is not rewritten.
		rule(null, null, ".*", 0, "generic", "generic");
		ErrorInterceptor interceptor = start();
		// Each pair gives the correlationID markup placed in the existing envelope and the id
		// expected back. A missing, empty or "0" id is replaced by the exchange's id; any other
		// value, such as abc, is kept.
		String[][] cases = { { "", CORRELATION_ID }, { "<correlationID></correlationID>", CORRELATION_ID },
				{ "<correlationID>0</correlationID>", CORRELATION_ID }, { "<correlationID>abc</correlationID>", "abc" } };

		for (String[] envelopeCase : cases) {
			Document result = respondProvider(interceptor, "{urn:x}AD003", fault("Server-7", "Déjà traité",
					"<detail><erreurFonctionnelle>" + envelopeCase[0] + "<codeErr>Server-7</codeErr></erreurFonctionnelle></detail>"));
			assertEquals("Server-7", text(result, "faultcode"));
			assertEquals("Déjà traité", text(result, "faultstring"));
			assertEquals(envelopeCase[1], text(result, "correlationID"));
			// The result never holds a second correlationID element, and no props element is added
			// to an envelope that was already present.
			assertEquals(1, result.getElementsByTagName("correlationID").getLength());
			assertEquals(0, result.getElementsByTagName("props").getLength());
		}
	}

	@Test
	public void withoutRuleTheDefaultCodeAndMessageApply() throws Exception {
		// There are no rule rows, so the configured defaults apply, inside an erreurTechnique
		// envelope.
		writeSettings("default.error.code=Server.42", "default.error.message=Erreur inconnue");
		Document configured = respondProvider(start(), "{urn:x}AD003", fault("c", "m", DETAIL));
		assertEquals("Server.42", text(configured, "faultcode"));
		assertEquals("Erreur inconnue", text(configured, "faultstring"));
		assertEquals(1, configured.getElementsByTagName("erreurTechnique").getLength());

		// Settings with no extra lines; a fresh start() rereads them and falls back to the
		// built-in Server.99 and its message.
		writeSettings();
		Document builtIn = respondProvider(start(), "{urn:x}AD003", fault("c", "m", DETAIL));
		assertEquals("Server.99", text(builtIn, "faultcode"));
		assertEquals("Erreur technique non attendue", text(builtIn, "faultstring"));
	}

	@Test
	public void bddMethodAddsTheHistoryRow() throws Exception {
		// The BDD method writes exactly one HISTORIQUE row, holding the local service name, the
		// initial code and message, and the rule's new code.
		writeSettings("log.errors.method=BDD");
		rule(null, "soapenv:Server", ".*503.*", 2, "Server-503", "Service indisponible");
		respondProvider(start(), "{urn:example}AD003", fault("soapenv:Server", "Transport error: 503", DETAIL));

		try (Connection connection = InterceptorHarness.connect();
				ResultSet row = connection.createStatement().executeQuery("SELECT SERVICE, CODE, MESSAGE, NOUVEAU_CODE FROM HISTORIQUE")) {
			assertTrue(row.next());
			assertEquals("AD003", row.getString(1));
			assertEquals("soapenv:Server", row.getString(2));
			assertEquals("Transport error: 503", row.getString(3));
			assertEquals("Server-503", row.getString(4));
			assertFalse(row.next());
		}
	}

	@Test
	public void logMethodWritesTheArchiveLineAfterSavingTheOldArchive() throws Exception {
		writeSettings("log.errors.method=LOG");
		// The archive file sits under PETALS_HOME/logs and is named after the component.
		File archive = new File(PETALS_HOME, "logs/archive_" + InterceptorHarness.COMPONENT + ".log");
		// The saved copy is the archive path plus the current day as yyyy-MM-dd. It is deleted
		// first, so its content can only come from this run.
		File saved = new File(archive.getPath() + "." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		archive.getParentFile().mkdirs();
		saved.delete();
		Files.write(archive.toPath(), "old line\n".getBytes(StandardCharsets.UTF_8));

		respondProvider(start(), "{urn:example}AD003", fault("soapenv:Server", "Transport error: 503", DETAIL));

		// The saved copy holds exactly the old content, and the archive keeps that content and
		// then gets the new line.
		assertEquals("old line\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		String archived = new String(Files.readAllBytes(archive.toPath()), StandardCharsets.UTF_8);
		assertTrue(archived, archived.startsWith("old line\n"));
		assertTrue(archived, archived.contains("|AD003|<soapenv:Fault"));
		assertTrue(archived, archived.contains("<faultstring>Transport error: 503</faultstring>"));
		// No rule matches, so the archived line carries the default Server.99 code next to
		// idCorrelation.
		assertTrue(archived, archived.contains("|Server.99|idCorrelation=" + CORRELATION_ID));
	}

	@Test
	public void consumerResponsesAndResponsesWithoutFaultAreLeftAlone() throws Exception {
		rule(null, null, ".*", 0, "generic", "generic");
		ErrorInterceptor interceptor = start();

		// A response in the consumer role keeps its original fault even though the catch-all rule
		// would match.
		Document consumer = respond(interceptor, Role.CONSUMER, "{urn:x}AD003", fault("c", "m", DETAIL));
		assertEquals("c", text(consumer, "faultcode"));
		assertEquals("boom", text(consumer, "detail"));
		// With no fault on the exchange, the fault handler gives null.
		assertNull(respondProvider(interceptor, "{urn:x}AD003", null));
	}

	@Test
	public void expiredRulesAreReloadedFromTheDatabase() throws Exception {
		// Timeout 0 makes the loaded tables expire at once; the row added after start() is then
		// found only through a reload.
		writeSettings("persistance.timeout=0");
		ErrorInterceptor interceptor = start();
		rule(null, null, ".*", 1, "added-later", "m");
		// Makes sure the clock has moved past the time of the first load before the next response.
		Thread.sleep(2);

		// This response finds the tables expired and starts their reload.
		respondProvider(interceptor, "{urn:x}AD003", fault("c", "m", ""));
		// The first response used the old, empty tables; waiting for the loaders lets the second
		// response see the new row.
		InterceptorHarness.awaitLoaders();
		assertEquals("added-later", text(respondProvider(interceptor, "{urn:x}AD003", fault("c", "m", "")), "faultcode"));
	}
}
