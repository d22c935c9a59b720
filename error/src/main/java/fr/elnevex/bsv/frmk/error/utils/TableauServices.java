package fr.elnevex.bsv.frmk.error.utils;

import java.util.HashMap;

/**
 * Tableau des services de diagnostique
 * Contient une liste de {@link TableauCodesErreur}
 *
 */
public class TableauServices extends HashMap<String, TableauCodesErreur> {
	/**
	 * Identifiant
	 */
	private static final long serialVersionUID = 1L;
}
