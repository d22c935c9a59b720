package fr.elnevex.bsv.frmk.error.utils;

import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;

import java.util.ArrayList;

/**
 * Tableau de messages d'erreurs
 * Contient une liste de {@link DiagnostiqueVO}
 *
 */
public class TableauMessagesErreur extends ArrayList<DiagnostiqueVO> {
	
	/**
	 * Identifiant
	 */
	private static final long serialVersionUID = 1L;
}
