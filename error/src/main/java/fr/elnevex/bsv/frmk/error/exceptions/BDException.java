package fr.elnevex.bsv.frmk.error.exceptions;

/**
 * Exception symbolisant une erreur d'accès à la base de données
 *
 */
public class BDException extends Exception {

	/**
	 * Identifiant de l'exception
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur de base
	 * @param message
	 */
	public BDException(String message) {
		super(message);
	}
}
