/*
 * Holds the message texts that the helper classes pass to MessagingException and
 * UnsupportedOperationException. Each text is a prefix constant followed by a specific phrase.
 * Problems found in the intercepted exchange itself start with INTERCEPTION_ERROR, and problems
 * met while handling it start with INTERCEPTION_PROCESSING_ERROR. All are compile-time constants,
 * so classes that use them carry their own copy of the text and must be rebuilt when one changes.
 */
package com.fenlalin.veolia.cdk.helpers;

/**
 * 
 * Define all error messages
 * 
 */
public class ErrorMessages {

	/**
	 * Thrown by the public no-argument constructors of InMessageHandler and OutMessageHandler,
	 * which exist only to refuse construction without a WrappedExchange.
	 */
	public static final String DO_NOT_USE_THIS_CONSTRUCTOR = "This constructor should't be used";

	/**
	 * The prefix ends in a space, so NULL_EXCHANGE reads "[Interception ERROR] Intercepted NULL
	 * Exchange".
	 */
	public static final String INTERCEPTION_ERROR = "[Interception ERROR] ";
	public static final String NULL_EXCHANGE = INTERCEPTION_ERROR + "Intercepted NULL Exchange";
	public static final String INACTIVE_EXCHANGE = INTERCEPTION_ERROR + "Intercepted inactive Exchange";
	public static final String INVALID_MEP_EXCHANGE = INTERCEPTION_ERROR + "Intercepted Exchange with invalid MEP";
	public static final String INVALID_EXCHANGE_ROLE = INTERCEPTION_ERROR
			+ "Intercepted Exchange with invalid ROLE found (must be CONSUMER or PROVIDER)";
	public static final String NO_IN_MESSAGE_FOUND = INTERCEPTION_ERROR + "Intercepted Exchange with no IN message";
	public static final String NO_OUT_MESSAGE_FOUND = INTERCEPTION_ERROR + "Intercepted Exchange with no OUT message";

	/**
	 * Second prefix; for example, CANT_SET_ERROR becomes "[Interception Processing ERROR] The MEP
	 * doesn't allow new technical errors to be set".
	 */
	public static final String INTERCEPTION_PROCESSING_ERROR = "[Interception Processing ERROR] ";
	public static final String CANT_RETRIEVE_FAULT_HANDLER = INTERCEPTION_PROCESSING_ERROR
			+ "Can't retrieve FaultHandler";
	public static final String CANT_RETRIEVE_ERROR_HANDLER = INTERCEPTION_PROCESSING_ERROR
			+ "Can't retrieve ErrorHandler";
	public static final String CANT_RETRIEVE_INMSG_HANDLER = INTERCEPTION_PROCESSING_ERROR
			+ "Can't retrieve InMessageHandler";
	public static final String CANT_RETRIEVE_OUTMSG_HANDLER = INTERCEPTION_PROCESSING_ERROR
			+ "Can't retrieve OutMessageHandler";
	public static final String CANT_RETRIEVE_EXCHANGE = INTERCEPTION_PROCESSING_ERROR
			+ "Can't retrieve exchange from reference";
	/**
	 * Raised by every handler's getWrappedExchange when its weak reference has been cleared.
	 * NO_VALID_WRAPPED_EXCHANGE_FOUND below is raised instead when a handler is constructed with
	 * null.
	 */
	public static final String CANT_RETRIEVE_WRAPPED_EXCHANGE = INTERCEPTION_PROCESSING_ERROR
			+ "Can't retrieve WrappedExchange from reference";
	public static final String NO_VALID_WRAPPED_EXCHANGE_FOUND = INTERCEPTION_PROCESSING_ERROR
			+ "No valid WrappedExchange instance found";
	public static final String TRY_TO_SET_NULL_ERROR_MSG = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL error message to an Exchange";
	public static final String TRY_TO_SET_NULL_EXCEPTION = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL exception to an Exchange ";
	public static final String TRY_TO_SET_NULL_FAULT_MSG = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL fault message to an Exchange";
	public static final String TRY_TO_SET_NULL_FAULT_THROWABLE = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL throwable fault to an Exchange";
	public static final String TRY_TO_SET_NULL_FAULT_SRC = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL fault Source to an Exchange";
	public static final String TRY_TO_SET_NULL_FAULT_DOCUMENT = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL fault document to an Exchange";
	public static final String TRY_TO_SET_NULL_FAULT = INTERCEPTION_PROCESSING_ERROR
			+ "Try to set a NULL fault to an Exchange";

	/**
	 * FaultHandler appends " : " and the converter's own message to both of these texts when a
	 * SourceUtil conversion fails.
	 */
	public static final String CANT_CONVERT_FAULT_TO_STRING = INTERCEPTION_PROCESSING_ERROR
			+ "Can't convert a JBI Fault to String";
	public static final String CANT_CONVERT_FAULT_TO_DOCUMENT = INTERCEPTION_PROCESSING_ERROR
			+ "Can't convert a JBI Fault to XML Document";
	/**
	 * Raised by ErrorHandler.setError, and CANT_SET_FAULT by each FaultHandler.setFault, when the
	 * exchange's processable state or pattern forbids the change.
	 */
	public static final String CANT_SET_ERROR = INTERCEPTION_PROCESSING_ERROR
			+ "The MEP doesn't allow new technical errors to be set";
	public static final String CANT_SET_FAULT = INTERCEPTION_PROCESSING_ERROR
			+ "The MEP doesn't allow new faults to be set";
	public static final String CANT_SET_FAULT_ON_PROVIDER_EXCHANGE_WITH_NO_MSG = INTERCEPTION_PROCESSING_ERROR
			+ "Can't set a new Fault on a provider Exchange that has no IN or OUT Message";
}
