/*
 * Gives read and write access to the IN message of the JBI exchange inside a WrappedExchange: its
 * addressing map, security subject, DOM content, attachments and properties. Each method resolves
 * the weakly held wrapped exchange and forwards to the matching In method of the Exchange. The
 * only state kept is that reference, and every call throws a MessagingException once the wrapped
 * exchange has been collected.
 */
package com.fenlalin.veolia.cdk.helpers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.security.auth.Subject;
import javax.xml.namespace.QName;

import org.ow2.petals.component.framework.api.message.Exchange;
import org.w3c.dom.Document;

public class InMessageHandler {

	/**
	 * Weak, so the handler does not extend the wrapped exchange's lifetime; it is set only by the
	 * one-argument constructor, after a null check.
	 */
	private final WeakReference<WrappedExchange> wrappedExchangeReference;

	/**
	 * Public but always throws, so an instance can only come from the constructor that takes a
	 * WrappedExchange.
	 */
	public InMessageHandler() {
		throw new UnsupportedOperationException(ErrorMessages.DO_NOT_USE_THIS_CONSTRUCTOR);
	}

	public InMessageHandler(WrappedExchange wrappedExchange) throws MessagingException {
		this.checkIfNotNullWrappedExchange(wrappedExchange);
		this.wrappedExchangeReference = new WeakReference<WrappedExchange>(wrappedExchange);
	}

	private void checkIfNotNullWrappedExchange(WrappedExchange wrappedExchange) throws MessagingException {
		if (wrappedExchange == null) {
			throw new MessagingException(ErrorMessages.NO_VALID_WRAPPED_EXCHANGE_FOUND);
		}
	}

	/**
	 * 
	 * @return WrappedExchange
	 */
	public WrappedExchange getWrappedExchange() throws MessagingException {
		WrappedExchange result = this.wrappedExchangeReference.get();
		if (result == null) {
			throw new MessagingException(ErrorMessages.CANT_RETRIEVE_WRAPPED_EXCHANGE);
		}
		return result;
	}

	/**
	 * 
	 * @return Exchange exchange
	 */
	public Exchange getExchange() throws MessagingException {
		return this.getWrappedExchange().getExchange();
	}

	public Map<QName, String> getAddressing() throws MessagingException {
		return this.getExchange().getInAddressing();
	}

	/**
	 * 
	 * @return Subject The security subject of the message.
	 */
	public Subject getSecuritySubject() throws MessagingException {
		return this.getExchange().getInSubject();
	}

	/**
	 * 
	 * @return NormalizedMessage
	 */
	public NormalizedMessage getMessage() throws MessagingException {
		return this.getExchange().getInMessage();
	}

	public Document getMessageContent() throws MessagingException {
		return this.getExchange().getInMessageContentAsDocument();
	}

	/**
	 * The forkSource flag is passed unchanged to getInMessageContentAsDocument; the no-argument
	 * form above leaves that choice to the Exchange.
	 */
	public Document getMessageContent(boolean forkSource) throws MessagingException {
		return this.getExchange().getInMessageContentAsDocument(forkSource);
	}

	public Set<String> getMessageAttachementsNames() throws MessagingException {
		return this.getExchange().getInMessageAttachmentNames();
	}

	public DataHandler getMessageAttachement(String name) throws MessagingException {
		return this.getExchange().getInMessageAttachment(name);
	}

	public Set<DataHandler> getMessageAttachements() throws MessagingException {
		return this.getExchange().getInMessageAttachments();
	}

	public Set<String> getMessagePropertyNames() throws MessagingException {
		return this.getExchange().getInMessagePropertyNames();
	}

	public Object getProperty(String name) throws MessagingException {
		return this.getExchange().getInMessageProperty(name);
	}

	/**
	 * True exactly when the exchange returns a non-null IN message; the getters above do not make
	 * this check themselves.
	 */
	public boolean hasMessage() throws MessagingException {
		if (this.getExchange().getInMessage() == null) {
			return false;
		}
		return true;
	}

	public void setProperty(String name, Object value) throws MessagingException {
		this.getExchange().setInMessageProperty(name, value);
	}

	/**
	 * The whole map is handed over in one call, so how it combines with properties already set is
	 * decided by setInMessageProperties.
	 */
	public void setProperties(Map<String, Object> properties) throws MessagingException {
		this.getExchange().setInMessageProperties(properties);
	}

}
