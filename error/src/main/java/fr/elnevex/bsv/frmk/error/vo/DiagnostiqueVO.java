/*
 * Immutable mapping for one named service from an origin error code and a message
 * regular-expression string to an integer exception-type code plus a replacement error code and
 * message. All six values are fixed by the constructor and read back only through getters.
 */
package fr.elnevex.bsv.frmk.error.vo;

public class DiagnostiqueVO {
	
	private String nomService;
	private String codeOrigineErreur;
	private String  regExMessageOrigineErreur;
	private int codeTypeException; 
	private String codeVeoliaErreur;
	private String  messageVeoliaErreur;
	
	/**
	 * Arguments are stored by position with no null or format checks, so swapping two of the
	 * String arguments is not detected.
	 */
	public DiagnostiqueVO (String nomService, String codeOrigineErreur, String  regExMessageOrigineErreur, int codeTypeException, String codeVeoliaErreur, String  messageVeoliaErreur) {
		this.nomService                 = nomService;
		this.codeOrigineErreur          = codeOrigineErreur;
		this.regExMessageOrigineErreur  = regExMessageOrigineErreur;
		this.codeTypeException          = codeTypeException;
		this.codeVeoliaErreur           = codeVeoliaErreur;
		this.messageVeoliaErreur        = messageVeoliaErreur;
	}

	public String getNomService() {
		return nomService;
	}

	public String getCodeOrigineErreur() {
		return codeOrigineErreur;
	}

	public String getRegExMessageOrigineErreur() {
		return regExMessageOrigineErreur;
	}
	
	public int getCodeTypeException() {
		return codeTypeException;
	}

	public String getCodeVeoliaErreur() {
		return codeVeoliaErreur;
	}

	public String getMessageVeoliaErreur() {
		return messageVeoliaErreur;
	}

	@Override
	public String toString() {
		// Covers all six fields, in alphabetical order.
		return "DiagnostiqueVO [codeOrigineErreur=" + codeOrigineErreur + ", codeTypeException=" + codeTypeException
				+ ", codeVeoliaErreur=" + codeVeoliaErreur + ", regExMessageOrigineErreur=" + regExMessageOrigineErreur
				+ ", messageVeoliaErreur=" + messageVeoliaErreur + ", nomService=" + nomService + "]";
	}
}
