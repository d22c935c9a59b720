/*
 * Subtype of BaseException with no state of its own beyond its parent's.
 */
package fr.elnevex.bsv.frmk.error.vo;

public class TechnicalException extends BaseException{
	private static final long serialVersionUID = 2L;

	public TechnicalException(String correlationID) {	
		super(correlationID);
	}
}
