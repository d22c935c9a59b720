package fr.elnevex.bsv.frmk.error.exceptions;

/**
 * Exception symbolisant la non initialisation du mecanisme
 *
 */
public class NotInitialisedException extends Exception {

	/**
	 * Identifiant de l'exception
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur de base
	 * @param message
	 */
	public NotInitialisedException(String message) {
		// Only a message is kept; this constructor gives no way to chain a cause.
		super(message);
	}
}
