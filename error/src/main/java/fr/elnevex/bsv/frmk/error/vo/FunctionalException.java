/*
 * Subtype of BaseException that adds nothing beyond the correlation ID constructor.
 */
package fr.elnevex.bsv.frmk.error.vo;

public class FunctionalException extends BaseException {
	private static final long serialVersionUID = 2L;

	public FunctionalException(String correlationID) 
	{
		super(correlationID);
	}
}
