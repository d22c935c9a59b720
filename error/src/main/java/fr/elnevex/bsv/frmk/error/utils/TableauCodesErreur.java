package fr.elnevex.bsv.frmk.error.utils;

import java.util.HashMap;

/**
 *  Tableau de codes erreur
 *  Contient une liste de {@link TableauMessagesErreur}
 *
 */
public class TableauCodesErreur extends HashMap<String, TableauMessagesErreur> {
	/**
	 * Identifiant
	 */
	private static final long serialVersionUID = 1L;
}
