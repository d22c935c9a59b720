package fr.elnevex.bsv.frmk.error.utils;

import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueSpeVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tableau des diagnostiques specifiques
 * Contient une liste de {@link DiagnostiqueSpeVO}
 *
 */
public class TableauServicesSpecifique extends HashMap<String, ArrayList<DiagnostiqueSpeVO>> {

	/**
	 * Identifiant
	 */
	private static final long serialVersionUID = 1L;
}
