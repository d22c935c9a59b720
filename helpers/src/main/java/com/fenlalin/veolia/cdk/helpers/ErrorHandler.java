/*
 * Reads and writes the technical error carried by the JBI exchange inside a WrappedExchange, and
 * allows writes only when the exchange is processable and its exchange pattern permits them. The
 * wrapped exchange is held only weakly, so each method first resolves it through
 * getWrappedExchange, which throws a MessagingException once it has been collected.
 * getErrorMessage, getErrorCause and getErrorExtendedMessage all go through getErrorException, so
 * each returns null rather than throwing when no error is set.
 */
package com.fenlalin.veolia.cdk.helpers;

import java.lang.ref.WeakReference;

import javax.jbi.messaging.MessagingException;

import org.ow2.petals.commons.exception.ExceptionUtil;
import org.ow2.petals.component.framework.api.message.Exchange;

public class ErrorHandler {

	/**
	 * Weak, so the handler never keeps the wrapped exchange alive by itself; the caller must hold
	 * a strong reference for as long as the handler is used.
	 */
	private final WeakReference<WrappedExchange> wrappedExchangeReference;

	@SuppressWarnings("unused")
	private ErrorHandler() throws MessagingException {
		throw new UnsupportedOperationException("This constructor should't be used");
	}

	/**
	 * Rejects null here, so a later null from the reference can only mean the wrapped exchange was
	 * collected.
	 */
	protected ErrorHandler(WrappedExchange wrappedExchange) throws MessagingException {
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

	public Exception getErrorException() throws MessagingException {
		if (!this.hasError()) {
			return null;
		}
		return this.getExchange().getError();
	}

	public String getErrorMessage() throws MessagingException {
		Exception error = this.getErrorException();
		if (error == null) {
			return null;
		}
		return error.getMessage();
	}

	public Throwable getErrorCause() throws MessagingException {
		Exception error = this.getErrorException();
		if (error == null) {
			return null;
		}
		return error.getCause();
	}

	public String getErrorExtendedMessage() throws MessagingException {
		Exception error = this.getErrorException();
		if (error == null) {
			return null;
		}
		return ExceptionUtil.getExtendedMessage(error);
	}

	public boolean hasError() throws MessagingException {
		if (this.getExchange().getError() == null) {
			return false;
		}
		return true;
	}

	public boolean isErrorStatus() throws MessagingException {
		return this.getExchange().isErrorStatus();
	}

	/**
	 * The permission check runs before the null check, so passing null on an exchange that refuses
	 * errors reports CANT_SET_ERROR. The error status is set before the exception is attached.
	 */
	public void setError(Exception error) throws MessagingException {

		if (!this.canSetError()) {
			throw new MessagingException(ErrorMessages.CANT_SET_ERROR);
		}

		if (error == null) {
			throw new MessagingException(ErrorMessages.TRY_TO_SET_NULL_EXCEPTION);
		}

		this.getExchange().setErrorStatus();
		this.getExchange().setError(error);
	}

	/**
	 * Requires a processable exchange first. InOnly and unrecognised patterns are refused, while
	 * RobustInOnly, InOptionalOut and InOut are allowed. For example, a processable InOut exchange
	 * gives true, but the same exchange gives false once it is not processable.
	 */
	public boolean canSetError() throws MessagingException {
		if (!this.canSetErrorStatus()) {
			return false;
		}
		WrappedExchange wrappedExchange = this.getWrappedExchange();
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

	public void setErrorStatus() throws MessagingException {
		if (!this.canSetErrorStatus()) {
			throw new MessagingException("");
		}
		this.getExchange().setErrorStatus();
	}

	public boolean canSetErrorStatus() throws MessagingException {
		if (!this.getWrappedExchange().isProcessable()) {
			return false;
		}
		return true;
	}
}
