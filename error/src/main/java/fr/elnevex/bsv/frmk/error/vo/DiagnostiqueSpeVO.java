/*
 * Immutable record of a diagnostic rule for one service: the service name, a message path with a
 * regular-expression string, a code path, an integer exception-type code and a default code. All
 * six values are set once in the constructor and only exposed through getters, with no setters.
 */
package fr.elnevex.bsv.frmk.error.vo;

public class DiagnostiqueSpeVO {

	private String service;
	private String pathMessage;
	private String regExMessage;
	private String pathCode;
	private int codeTypeException; 
	private String codeVeoliaDefaut;
	
	public DiagnostiqueSpeVO(String service, String pathMessage, String regExMessage, String pathCode, int codeTypeException, String codeVeoliaDefaut) {
		this.service            = service;
		this.pathMessage        = pathMessage;
		this.regExMessage       = regExMessage;
		this.pathCode           = pathCode;
		this.codeTypeException  = codeTypeException;
		this.codeVeoliaDefaut   = codeVeoliaDefaut;
	}

	public String getService() {
		return service;
	}

	public String getPathCode() {
		return pathCode;
	}

	public String getPathMessage() {
		return pathMessage;
	}

	public String getRegExMessage() {
		return regExMessage;
	}

	public int getCodeTypeException() {
		return codeTypeException;
	}

	public String getCodeVeoliaDefaut() {
		return codeVeoliaDefaut;
	}

	@Override
	public String toString() {
		// Lists the fields in alphabetical order, not constructor order, and prints null fields as
		// "null".
		return "DiagnostiqueSpeVO [codeTypeException=" + codeTypeException + ", codeVeoliaDefaut=" + codeVeoliaDefaut
				+ ", pathCode=" + pathCode + ", pathMessage=" + pathMessage + ", regExMessage=" + regExMessage
				+ ", service=" + service + "]";
	}
		
}
