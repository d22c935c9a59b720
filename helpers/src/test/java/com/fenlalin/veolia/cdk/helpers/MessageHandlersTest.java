/*
 * Tests the fault, IN and OUT message handlers obtained through WrappedExchange, on stub JBI
 * exchanges. wrap builds a stub, a Petals exchange and a wrapper and stores all three in fields,
 * replacing the ones from the previous call. The tests cover reading back a set fault, the InOnly
 * restriction, refusal of null faults, and the content, properties and attachments of IN and OUT
 * messages.
 */
package com.fenlalin.veolia.cdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.elnevex.bsv.frmk.stubs.MessageExchangeStub;

import java.net.URI;
import java.util.Collections;

import javax.activation.DataHandler;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange.Role;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;

import org.junit.Test;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.api.util.SourceUtil;
import org.ow2.petals.component.framework.message.ExchangeImpl;
import org.ow2.petals.component.framework.util.UtilFactory;
import org.w3c.dom.Document;

public class MessageHandlersTest {

	private static final SourceUtil SOURCES = UtilFactory.getSourceUtil();

	// Held here because WrappedExchange only keeps the exchange weakly.
	private MessageExchangeStub jbiExchange;
	private Exchange exchange;
	// Held here because the handlers only keep the wrapper weakly.
	private WrappedExchange wrapped;

	/**
	 * Each call overwrites the fields, so only the latest wrapper is still referenced; a handler
	 * from an earlier call should not be used after the next wrap.
	 */
	private WrappedExchange wrap(URI pattern, Fault fault) throws Exception {
		jbiExchange = new MessageExchangeStub(Role.PROVIDER, pattern);
		// A null fault gives an exchange that carries no fault.
		jbiExchange.setFault(fault);
		exchange = new ExchangeImpl(jbiExchange);
		wrapped = new WrappedExchange(exchange);
		return wrapped;
	}

	private static Fault fault(String xml) throws Exception {
		// The fault is created on a throwaway exchange, and wrap then sets it on the exchange
		// under test.
		Fault fault = new MessageExchangeStub(Role.PROVIDER, MessageExchangeStub.IN_OUT).createFault();
		fault.setContent(SOURCES.createSource(xml));
		return fault;
	}

	@Test
	public void faultDocumentIsSetAndReadBack() throws Exception {
		// On an exchange without a fault, hasFault is false and every getter gives null.
		FaultHandler faults = wrap(MessageExchangeStub.IN_OUT, null).getFaultHandler();
		assertFalse(faults.hasFault());
		assertNull(faults.getFaultAsJbiFault());
		assertNull(faults.getFaultAsString());
		assertNull(faults.getFaultAsDocument());

		faults.setFault(SOURCES.createDocument(SOURCES.createSource("<fault><code>E1</code></fault>")));

		assertTrue(faults.hasFault());
		// The test checks with contains because the string form may carry more than the element
		// itself.
		assertTrue(faults.getFaultAsString().contains("<fault><code>E1</code></fault>"));
		assertEquals("E1", faults.getFaultAsDocument().getDocumentElement().getTextContent());
	}

	@Test
	public void newFaultIsRefusedOnInOnlyButAnExistingOneIsReplaced() throws Exception {
		Document replacement = SOURCES.createDocument(SOURCES.createSource("<fault>new</fault>"));

		// On InOnly, an exchange with no fault refuses a new one with CANT_SET_FAULT and stays
		// without a fault.
		FaultHandler noFault = wrap(MessageExchangeStub.IN_ONLY, null).getFaultHandler();
		try {
			noFault.setFault(replacement);
			fail("a new fault should be refused on InOnly");
		} catch (MessagingException e) {
			assertEquals(ErrorMessages.CANT_SET_FAULT, e.getMessage());
		}
		assertFalse(noFault.hasFault());

		// On InOnly, a fault that already exists may be replaced.
		FaultHandler withFault = wrap(MessageExchangeStub.IN_ONLY, fault("<fault>old</fault>")).getFaultHandler();
		withFault.setFault(replacement);
		assertEquals("new", withFault.getFaultAsDocument().getDocumentElement().getTextContent());
	}

	@Test
	public void nullFaultsAreRefused() throws Exception {
		// Each setFault overload refuses null with its own message, and none of them leaves a
		// fault behind.
		FaultHandler faults = wrap(MessageExchangeStub.IN_OUT, null).getFaultHandler();
		try {
			faults.setFault((Fault) null);
			fail();
		} catch (MessagingException e) {
			assertEquals(ErrorMessages.TRY_TO_SET_NULL_FAULT, e.getMessage());
		}
		try {
			faults.setFault((Throwable) null);
			fail();
		} catch (MessagingException e) {
			assertEquals(ErrorMessages.TRY_TO_SET_NULL_FAULT_THROWABLE, e.getMessage());
		}
		try {
			faults.setFault((Document) null);
			fail();
		} catch (MessagingException e) {
			assertEquals(ErrorMessages.TRY_TO_SET_NULL_FAULT_DOCUMENT, e.getMessage());
		}
		assertFalse(faults.hasFault());
	}

	@Test
	public void inAndOutMessagesGiveContentPropertiesAndAttachments() throws Exception {
		// A consumer fills the IN message, a provider the OUT message.
		jbiExchange = new MessageExchangeStub(Role.CONSUMER, MessageExchangeStub.IN_OUT);
		NormalizedMessage in = jbiExchange.createMessage();
		in.setContent(SOURCES.createSource("<request>42</request>"));
		DataHandler attachment = new DataHandler("scan", "text/plain");
		in.addAttachment("scan.txt", attachment);
		// The message is stored on the stub as the "in" message.
		jbiExchange.setMessage(in, "in");
		exchange = new ExchangeImpl(jbiExchange);
		WrappedExchange consumer = new WrappedExchange(exchange);
		InMessageHandler inHandler = consumer.getInMessageHandler();

		assertTrue(inHandler.hasMessage());
		assertEquals("42", inHandler.getMessageContent().getDocumentElement().getTextContent());
		// The attachment names and the attachment equal to the one added come back through the IN
		// handler.
		assertEquals(Collections.singleton("scan.txt"), inHandler.getMessageAttachementsNames());
		assertEquals(attachment, inHandler.getMessageAttachement("scan.txt"));
		// The handler's property lands on the NormalizedMessage itself, and the wrapper's
		// getMessagePropertyNames does not list it.
		inHandler.setProperty("step", "in");
		assertEquals("in", inHandler.getProperty("step"));
		assertEquals("in", in.getProperty("step"));
		assertFalse(consumer.getMessagePropertyNames().contains("step"));

		// On the provider side the OUT handler sets the property on the message that getMessage
		// returns.
		WrappedExchange provider = wrap(MessageExchangeStub.IN_OUT, null);
		provider.getOutMessageHandler().setProperty("step", "out");
		assertEquals("out", provider.getOutMessageHandler().getMessage().getProperty("step"));
	}
}
