/*
 * Reads the fault carried by the JBI exchange inside a WrappedExchange as a JBI Fault, a DOM
 * Document or a String, and sets a new fault from a Fault, a Throwable or a Document. All access
 * goes through a weakly held wrapped exchange resolved by getWrappedExchange, which throws once it
 * has been collected. Reads run through getFaultAsJbiFault, then getFaultAsSource, then a
 * SourceUtil conversion, and each step returns null when there is no fault. Every setter first
 * asks canSetFault and only then rejects a null argument.
 */
package com.fenlalin.veolia.cdk.helpers;

import java.lang.ref.WeakReference;

import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessagingException;
import javax.xml.transform.Source;

import org.ow2.petals.component.framework.api.exception.PEtALSCDKException;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.api.util.SourceUtil;
import org.ow2.petals.component.framework.util.UtilFactory;
import org.w3c.dom.Document;

public class FaultHandler {

	/**
	 * Weak, so the handler does not keep the wrapped exchange alive; a null from get() after
	 * construction means the wrapped exchange was collected.
	 */
	private final WeakReference<WrappedExchange> wrappedExchangeReference;

	@SuppressWarnings("unused")
	private FaultHandler() throws MessagingException {
		throw new UnsupportedOperationException("This constructor should't be used");
	}

	protected FaultHandler(WrappedExchange wrappedExchange) throws MessagingException {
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

	public Fault getFaultAsJbiFault() throws MessagingException {
		if (!this.hasFault()) {
			return null;
		}
		return this.getExchange().getFault();
	}

	private Source getFaultAsSource() throws MessagingException {
		Fault jbiFault = this.getFaultAsJbiFault();
		if (jbiFault == null) {
			return null;
		}
		return jbiFault.getContent();
	}

	/**
	 * A conversion failure comes back as a MessagingException whose text is
	 * CANT_CONVERT_FAULT_TO_DOCUMENT, then " : ", then the original message. Only that message is
	 * kept, not the original exception.
	 */
	public Document getFaultAsDocument() throws MessagingException {
		SourceUtil sourceUtil = UtilFactory.getSourceUtil();

		Source jbiFaultAsSource = this.getFaultAsSource();
		if (jbiFaultAsSource == null) {
			return null;
		}

		Document jbiFaultAsDocument = null;
		try {
			jbiFaultAsDocument = sourceUtil.createDocument(jbiFaultAsSource);
		} catch (PEtALSCDKException ex) {
			throw new MessagingException(ErrorMessages.CANT_CONVERT_FAULT_TO_DOCUMENT + " : " + ex.getMessage());
		}
		return jbiFaultAsDocument;
	}

	public String getFaultAsString() throws MessagingException {
		SourceUtil sourceUtil = UtilFactory.getSourceUtil();

		Source jbiFaultAsSource = this.getFaultAsSource();
		if (jbiFaultAsSource == null) {
			return null;
		}

		String jbiFaultAsString = null;
		try {
			jbiFaultAsString = sourceUtil.createString(jbiFaultAsSource);
		} catch (PEtALSCDKException ex) {
			throw new MessagingException(ErrorMessages.CANT_CONVERT_FAULT_TO_STRING + " : " + ex.getMessage());
		}
		return jbiFaultAsString;
	}

	public boolean hasFault() throws MessagingException {
		if (this.getExchange().getFault() == null) {
			return false;
		}
		return true;
	}

	public void setFault(Fault fault) throws MessagingException {
		if (!this.canSetFault()) {
			throw new MessagingException(ErrorMessages.CANT_SET_FAULT);
		}
		if (fault == null) {
			throw new MessagingException(ErrorMessages.TRY_TO_SET_NULL_FAULT);
		}
		this.getExchange().setFault(fault);
	}

	public void setFault(Throwable exception) throws MessagingException {
		if (!this.canSetFault()) {
			throw new MessagingException(ErrorMessages.CANT_SET_FAULT);
		}
		if (exception == null) {
			throw new MessagingException(ErrorMessages.TRY_TO_SET_NULL_FAULT_THROWABLE);
		}
		this.getExchange().setFault(exception);
	}

	/**
	 * Builds the fault with the exchange's own createFault. If SourceUtil reports the document as
	 * DOM level 3, the document is wrapped as a DOMSource. Otherwise it goes through
	 * createStreamSource, and a failure there is rethrown with the original exception as cause.
	 */
	public void setFault(Document faultDocument) throws MessagingException {

		SourceUtil sourceUtil = UtilFactory.getSourceUtil();

		if (!this.canSetFault()) {
			throw new MessagingException(ErrorMessages.CANT_SET_FAULT);
		}

		if (faultDocument == null) {
			throw new MessagingException(ErrorMessages.TRY_TO_SET_NULL_FAULT_DOCUMENT);
		}

		Fault fault = getExchange().createFault();
		if (sourceUtil.isDOM3(faultDocument)) {
			fault.setContent(sourceUtil.createDOMSource(faultDocument));
		} else {
			try {
				fault.setContent(sourceUtil.createStreamSource(faultDocument));
			} catch (PEtALSCDKException ex) {
				throw new MessagingException(ex);
			}
		}
		getExchange().setFault(fault);

	}

	/**
	 * On a processable exchange, an existing fault always allows replacing it, whatever the
	 * pattern. Without a fault, InOnly and unrecognised patterns are refused, while RobustInOnly,
	 * InOptionalOut and InOut are allowed. For example, a processable InOnly exchange with no
	 * fault gives false, but the same exchange already holding a fault gives true.
	 */
	public boolean canSetFault() throws MessagingException {

		WrappedExchange wrappedExchange = this.getWrappedExchange();

		if (!wrappedExchange.isProcessable()) {
			return false;
		}

		if (this.hasFault()) {
			return true;
		}

		if (wrappedExchange.isInOnly()) {
			return false;
		} else if (wrappedExchange.isRobustInOnly()) {
			return true;
		} else if (wrappedExchange.isInOptionalOut()) {
			return true;
		} else if (wrappedExchange.isInOut()) {
			return true;
		} else {
			return false;
		}
	}
}
