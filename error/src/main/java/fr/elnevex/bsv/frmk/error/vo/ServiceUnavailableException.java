/*
 * Subtype of BaseException that only passes its correlation ID to the parent constructor.
 */
package fr.elnevex.bsv.frmk.error.vo;

public class ServiceUnavailableException extends BaseException {
	private static final long serialVersionUID = 2L;

	public ServiceUnavailableException(String correlationID) {	
		super(correlationID);
	}
}
