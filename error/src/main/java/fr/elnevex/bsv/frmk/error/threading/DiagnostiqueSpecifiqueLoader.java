/*
 * Background thread that reads the specific diagnostics through a JDBC error DAO and groups them
 * into lists by service name. It then passes the finished map to the DiagnostiqueManager it was
 * built for. Unlike the general loader, there is no error-code level and no wildcard substitution:
 * the service value is used as the key exactly as returned.
 */
package fr.elnevex.bsv.frmk.error.threading;

import fr.elnevex.bsv.frmk.error.business.DiagnostiqueManager;
import fr.elnevex.bsv.frmk.error.dao.ErrorDAO;
import fr.elnevex.bsv.frmk.error.dao.ErrorDAOJdbc;
import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;
import fr.elnevex.bsv.frmk.error.utils.TableauServicesSpecifique;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueSpeVO;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Thread chargé de charger les diagnostiques specifiques depuis la base de données
 *
 */
public class DiagnostiqueSpecifiqueLoader extends Thread {

	/**
	 * Logger
	 */
	private Logger logger;

	/**
	 * Nom de la classe
	 */
	private final String THIS_CLASS = "[" + this.getClass().getName() + "]";

	/**
	 * DAO de chargement des informations d'erreur
	 */
	private ErrorDAO daoErreur;
	
	/**
	 * DiagnostiqueManager appelant le loader
	 */
	private DiagnostiqueManager mTarget;

	/**
	 * Constructeur
	 * @param argLogger
	 * @param argCible
	 */
	public DiagnostiqueSpecifiqueLoader(Logger argLogger, DiagnostiqueManager argCible) {
		super("DiagnostiqueSpecifiqueLoader");

		logger = argLogger;
		daoErreur = new ErrorDAOJdbc(argLogger);
		mTarget = argCible;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		
		// Init du tableau
		TableauServicesSpecifique tableauServicesSpe = new TableauServicesSpecifique();
		
		try {
			ArrayList<DiagnostiqueSpeVO> listeDiagnostiquesSpe = daoErreur.getListeDiagnostiquesSpe();

			for (DiagnostiqueSpeVO currentDiagnostique : listeDiagnostiquesSpe) {

				// The service list is looked up or created. For example, rows for svcA, svcB and
				// svcA give svcA holding the first and third rows and svcB holding the second, in
				// DAO order. A null service becomes a null key, which HashMap accepts.
				ArrayList<DiagnostiqueSpeVO> listeDiagnostiques = tableauServicesSpe.get(currentDiagnostique.getService());
				
				if (null == listeDiagnostiques) {
					listeDiagnostiques = new ArrayList<DiagnostiqueSpeVO>();
					tableauServicesSpe.put(currentDiagnostique.getService(), listeDiagnostiques);
				}
				logger.finest(THIS_CLASS + "run - Adding " + currentDiagnostique);

				listeDiagnostiques.add(currentDiagnostique);
			}
			
			logger.finest(THIS_CLASS + "run - CallBack");
			// The manager receives the map only after every row is grouped, and never a partial
			// map.
			mTarget.setTableauServicesSpe(tableauServicesSpe);
		} catch (BDException e) {
		} catch (NotInitialisedException e) {
		} catch (Exception e) {
			// BDException and NotInitialisedException end the run silently. Other exceptions and
			// errors are logged as severe.
			logger.severe(THIS_CLASS + "run - Impossible de récuperer les diagnostiques : " + e.toString());
		} catch (Throwable e) {
			logger.severe(THIS_CLASS + "run - Erreur FATALE lors de la récuperation des diagnostiques : " + e.toString());				
		}
	}

}
