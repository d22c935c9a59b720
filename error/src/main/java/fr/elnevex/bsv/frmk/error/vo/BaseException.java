/*
 * Holds the details of one error, keyed by a correlation ID that is fixed at construction and has
 * no setter. The other fields (code, message, time, service, component and the initial code,
 * message and stack trace) start as null and are filled through setters in any order. The property
 * list always exists, because the constructor creates it empty.
 */
package fr.elnevex.bsv.frmk.error.vo;

import java.util.ArrayList;
import java.util.Calendar;

public class BaseException 
{
	private static final long serialVersionUID = 2L;

	/**
	 * Assigned only in the constructor; it may be null if the caller passes null.
	 */
	private String correlationID;
    private String code = null;
    private String message = null;
    private Calendar time = null;
    private String service = null;
    private String component = null;
    private String initialCode = null;
    private String initialMessage = null;
    private String initialStackTrace = null;
    
    private ArrayList<ProprieteType> props;
	
	public BaseException(String correlationID) 
	{
		this.correlationID = correlationID;
		
		// Created here so getProps never returns null, even before any property is added.
		props = new ArrayList<ProprieteType>();
	}

	// Getters
	public String getCorrelationID() {
		return correlationID;
	}
	
	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Calendar getTime() {
		return time;
	}

	public String getService() {
		return service;
	}
	
	public String getComponent() {
		return component;
	}
	
	public String getInitialCode() {
		return initialCode;
	}

	public String getInitialMessage() {
		return initialMessage;
	}

	public String getInitialStackTrace() {
		return initialStackTrace;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers add properties through it.
	 */
	public ArrayList<ProprieteType> getProps() {
		return props;
	}

	// Setters
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public void setTime(Calendar time) {
		this.time = time;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setInitialCode(String initialCode) {
		this.initialCode = initialCode;
	}

	public void setInitialMessage(String initialMessage) {
		this.initialMessage = initialMessage;
	}
	
	public void setInitialStackTrace(String initialStackTrace) {
		this.initialStackTrace = initialStackTrace;
	}
}
