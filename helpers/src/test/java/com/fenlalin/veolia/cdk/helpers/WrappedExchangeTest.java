/*
 * Tests what WrappedExchange reports about pattern, role and status, its correlation id, and its
 * ErrorHandler, on stub exchanges. wrap stores the stub, the exchange and the wrapper in fields
 * and replaces them on each call.
 */
package com.fenlalin.veolia.cdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.elnevex.bsv.frmk.stubs.MessageExchangeStub;

import java.net.URI;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.MessageExchange.Role;
import javax.jbi.messaging.MessagingException;

import org.junit.Test;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.message.ExchangeImpl;

public class WrappedExchangeTest {

	// Held here because WrappedExchange only keeps the exchange weakly.
	private MessageExchangeStub jbiExchange;
	private Exchange exchange;
	// Held here because the handlers only keep the wrapper weakly.
	private WrappedExchange wrapped;

	private WrappedExchange wrap(Role role, URI pattern) throws MessagingException {
		jbiExchange = new MessageExchangeStub(role, pattern);
		exchange = new ExchangeImpl(jbiExchange);
		wrapped = new WrappedExchange(exchange);
		return wrapped;
	}

	@Test
	public void answersPatternRoleAndStatusOfTheExchange() throws Exception {
		wrap(Role.PROVIDER, MessageExchangeStub.IN_OUT);
		// InOut answers true only to isInOut.
		assertTrue(wrapped.isInOut());
		assertFalse(wrapped.isInOnly() || wrapped.isRobustInOnly() || wrapped.isInOptionalOut());
		// hasValidMEP is true for the four standard patterns tested here and false for a custom
		// pattern URI.
		assertTrue(wrapped.hasValidMEP());
		assertTrue(wrapped.isProvider());
		assertFalse(wrapped.isConsumer());
		assertTrue(wrapped.hasValidRole());
		assertTrue(wrapped.isActive());
		// The status is set on the stub after wrapping, and the wrapper still reports it.
		jbiExchange.setStatus(ExchangeStatus.DONE);
		assertTrue(wrapped.isDone());

		assertTrue(wrap(Role.CONSUMER, MessageExchangeStub.ROBUST_IN_ONLY).hasValidMEP());
		assertTrue(wrap(Role.CONSUMER, MessageExchangeStub.IN_OPTIONAL_OUT).hasValidMEP());
		assertTrue(wrap(Role.CONSUMER, MessageExchangeStub.IN_ONLY).hasValidMEP());
		assertFalse(wrap(Role.CONSUMER, URI.create("urn:custom-pattern")).hasValidMEP());
	}

	@Test
	public void correlationIdIsTheStringExchangeProperty() throws Exception {
		wrap(Role.PROVIDER, MessageExchangeStub.IN_OUT);
		// The id is null until the property is set, and only a String value counts: an Integer 1
		// gives null, not "1".
		assertNull(wrapped.getCorrelationId());
		wrapped.setProperty("org.ow2.petals.propagate.correlation", "corr-1");
		assertEquals("corr-1", wrapped.getCorrelationId());
		jbiExchange.setProperty("org.ow2.petals.propagate.correlation", Integer.valueOf(1));
		assertNull(wrapped.getCorrelationId());
	}

	@Test
	public void setErrorSetsTheErrorStatusAndTheError() throws Exception {
		ErrorHandler errors = wrap(Role.PROVIDER, MessageExchangeStub.IN_OUT).getErrorHandler();
		// Before any error is set, the exception and the message are null.
		assertNull(errors.getErrorException());
		assertNull(errors.getErrorMessage());

		IllegalStateException cause = new IllegalStateException("root cause");
		// setError sets the error status and keeps the exception's message and cause; the extended
		// message contains the message text.
		errors.setError(new Exception("partner down", cause));

		assertTrue(errors.isErrorStatus());
		assertEquals("partner down", errors.getErrorMessage());
		assertEquals(cause, errors.getErrorCause());
		assertTrue(errors.getErrorExtendedMessage().contains("partner down"));
	}

	@Test
	public void setErrorIsRefusedOnInOnlyAndForNull() throws Exception {
		// On InOnly even a null error gets CANT_SET_ERROR, so the pattern is checked before the
		// null check.
		ErrorHandler inOnly = wrap(Role.PROVIDER, MessageExchangeStub.IN_ONLY).getErrorHandler();
		assertRefused(inOnly, new Exception("x"), ErrorMessages.CANT_SET_ERROR);
		assertRefused(inOnly, null, ErrorMessages.CANT_SET_ERROR);
		assertFalse(inOnly.isErrorStatus());

		// On InOut a null error gets TRY_TO_SET_NULL_EXCEPTION, and the status does not change.
		ErrorHandler inOut = wrap(Role.PROVIDER, MessageExchangeStub.IN_OUT).getErrorHandler();
		assertRefused(inOut, null, ErrorMessages.TRY_TO_SET_NULL_EXCEPTION);
		assertFalse(inOut.isErrorStatus());
	}

	/**
	 * Fails unless setError throws MessagingException with exactly the given message.
	 */
	private static void assertRefused(ErrorHandler errors, Exception error, String message) {
		try {
			errors.setError(error);
			fail("setError should be refused");
		} catch (MessagingException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
