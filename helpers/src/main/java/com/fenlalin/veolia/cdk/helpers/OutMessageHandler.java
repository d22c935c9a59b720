/*
 * Gives access to the OUT message of the JBI exchange inside a WrappedExchange: its security
 * subject, DOM content, attachments and property writes. Each call resolves the weakly held
 * wrapped exchange and forwards to the matching Out method of the Exchange, throwing a
 * MessagingException once that exchange has been collected.
 */
package com.fenlalin.veolia.cdk.helpers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.security.auth.Subject;

import org.ow2.petals.component.framework.api.message.Exchange;
import org.w3c.dom.Document;

public class OutMessageHandler {

	private final WeakReference<WrappedExchange> wrappedExchangeReference;

	/**
	 * Always throws, so instances come only from the constructor that takes a WrappedExchange,
	 * which rejects null.
	 */
	public OutMessageHandler() {
		throw new UnsupportedOperationException(ErrorMessages.DO_NOT_USE_THIS_CONSTRUCTOR);
	}

	public OutMessageHandler(WrappedExchange wrappedExchange) throws MessagingException {
		this.checkIfNotNullWrappedExchange(wrappedExchange);
		this.wrappedExchangeReference = new WeakReference<WrappedExchange>(wrappedExchange);
	}

	private void checkIfNotNullWrappedExchange(WrappedExchange wrappedExchange) throws MessagingException {
		if (wrappedExchange == null) {
			throw new MessagingException(ErrorMessages.NO_VALID_WRAPPED_EXCHANGE_FOUND);
		}
	}

	public WrappedExchange getWrappedExchange() throws MessagingException {
		WrappedExchange result = this.wrappedExchangeReference.get();
		if (result == null) {
			throw new MessagingException(ErrorMessages.CANT_RETRIEVE_WRAPPED_EXCHANGE);
		}
		return result;
	}

	public Exchange getExchange() throws MessagingException {
		return this.getWrappedExchange().getExchange();
	}

	public Subject getSecuritySubject() throws MessagingException {
		return this.getExchange().getOutSubject();
	}

	public NormalizedMessage getMessage() throws MessagingException {
		return this.getExchange().getOutMessage();
	}

	public Document getMessageContent() throws MessagingException {
		return this.getExchange().getOutMessageContentAsDocument();
	}

	/**
	 * The forkSource flag goes unchanged to getOutMessageContentAsDocument; the no-argument form
	 * above leaves that choice to the Exchange.
	 */
	public Document getMessageContent(boolean forkSource) throws MessagingException {
		return this.getExchange().getOutMessageContentAsDocument(forkSource);
	}

	public Set<String> getMessageAttachementsNames() throws MessagingException {
		return this.getExchange().getOutMessageAttachmentNames();
	}

	public DataHandler getMessageAttachement(String name) throws MessagingException {
		return this.getExchange().getOutMessageAttachment(name);
	}

	public Set<DataHandler> getMessageAttachements() throws MessagingException {
		return this.getExchange().getOutMessageAttachments();
	}

	/**
	 * True exactly when the exchange returns a non-null OUT message, so callers can test it before
	 * reading content or attachments.
	 */
	public boolean hasMessage() throws MessagingException {
		if (this.getExchange().getOutMessage() == null) {
			return false;
		}
		return true;
	}

	public void setProperty(String name, Object value) throws MessagingException {
		this.getExchange().setOutMessageProperty(name, value);
	}

	/**
	 * The whole map is handed to setOutMessageProperties in one call, which decides how it
	 * combines with properties already set.
	 */
	public void setProperties(Map<String, Object> properties) throws MessagingException {
		this.getExchange().setOutMessageProperties(properties);
	}
}
