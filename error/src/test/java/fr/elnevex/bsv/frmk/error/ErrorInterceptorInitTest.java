/*
 * Deletes the settings file before the first start, then checks that a provider fault goes back
 * unchanged: faultcode, faultstring and detail text stay exactly as sent.
 */
package fr.elnevex.bsv.frmk.error;

import static org.junit.Assert.assertEquals;

import javax.jbi.messaging.MessageExchange.Role;

import org.junit.Test;
import org.w3c.dom.Document;

/** In a JVM of its own: a failed first init leaves the manager uninitialised. */
public class ErrorInterceptorInitTest {

	@Test
	public void faultsAreLeftAloneWhenInitFailed() throws Exception {
		// Without this file the first init has nothing to read, which is the failure this test
		// needs.
		InterceptorHarness.SETTINGS.delete();
		ErrorInterceptor interceptor = InterceptorHarness.start();

		Document result = InterceptorHarness.respond(interceptor, Role.PROVIDER, "{urn:x}AD003",
				InterceptorHarness.fault("c", "m", "<detail><stackTrace>boom</stackTrace></detail>"));

		assertEquals("c", InterceptorHarness.text(result, "faultcode"));
		assertEquals("m", InterceptorHarness.text(result, "faultstring"));
		assertEquals("boom", InterceptorHarness.text(result, "detail"));
	}
}
