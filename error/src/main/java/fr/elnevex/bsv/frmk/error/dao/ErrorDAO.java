package fr.elnevex.bsv.frmk.error.dao;

import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueSpeVO;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;

import java.util.ArrayList;

/**
 * Interface du DAO permettant la lecture des
 * informations pour l'analyse des erreurs 
 * et le renseignement de l'historique 
 * 
 */
public interface ErrorDAO {

	/**
	 * Reads the generic diagnostic rules used to analyse errors.
	 */
	public ArrayList<DiagnostiqueVO> getListeDiagnostiques() throws BDException, NotInitialisedException;
	
	/**
	 * Reads the diagnostic rules tied to a specific service.
	 */
	public ArrayList<DiagnostiqueSpeVO> getListeDiagnostiquesSpe() throws BDException, NotInitialisedException;
	
	/**
	 * Records one history row linking the original fault code and message of a service to the new
	 * code.
	 */
	public void addHistorique(String service, String orgFaultCode, String orgFaultString, String nouveauCode) throws BDException, NotInitialisedException;
	
	/**
	 * Cette methode est deprecated.
	 * @deprecated
	 * @return Un nouvel identifiant de correlation
	 * @throws BDException Si erreur technique
	 * @throws NotInitialisedException Si le datasource/dao n'est pas intialise
	 */
	@Deprecated
	public String getNextIdCorrelation() throws BDException, NotInitialisedException;
}
