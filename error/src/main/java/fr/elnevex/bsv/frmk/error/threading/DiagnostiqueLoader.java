/*
 * Background thread that reads every diagnostic through a JDBC error DAO and groups them into a
 * three-level table: service name, then error code, then a list of diagnostics. It hands the
 * finished table to the DiagnostiqueManager it was built for. The table is filled in a local
 * variable and passed on only once complete, so the manager receives either a full new table or
 * none. The thread is started like any Thread, and run does its work once and ends.
 */
package fr.elnevex.bsv.frmk.error.threading;

import fr.elnevex.bsv.frmk.error.business.DiagnostiqueManager;
import fr.elnevex.bsv.frmk.error.dao.ErrorDAO;
import fr.elnevex.bsv.frmk.error.dao.ErrorDAOJdbc;
import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;
import fr.elnevex.bsv.frmk.error.utils.Constantes;
import fr.elnevex.bsv.frmk.error.utils.TableauCodesErreur;
import fr.elnevex.bsv.frmk.error.utils.TableauMessagesErreur;
import fr.elnevex.bsv.frmk.error.utils.TableauServices;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Thread chargé de charger les diagnostiques depuis la base de données
 *
 */
public class DiagnostiqueLoader extends Thread {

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
	public DiagnostiqueLoader(Logger argLogger, DiagnostiqueManager argCible) {
		// The thread carries a fixed name, so it shows as DiagnostiqueLoader in thread dumps and
		// logs.
		super("DiagnostiqueLoader");

		logger = argLogger;
		daoErreur = new ErrorDAOJdbc(argLogger);
		mTarget = argCible;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		logger.finest(THIS_CLASS + "run - Running");
		
		// Init du tableau
		TableauServices lTableauServices = new TableauServices();
		
		try {
			ArrayList<DiagnostiqueVO> listeDiagnostiques = daoErreur.getListeDiagnostiques();

			for (DiagnostiqueVO diagnostique : listeDiagnostiques) {
				String lNomService = diagnostique.getNomService();
				if (null == lNomService) {
					// A diagnostic with no service name is stored under the wildcard key, so all
					// such rows share one bucket.
					lNomService = Constantes.CLE_WILD_CARD_MEMOIRE;
				} 
				
				String lCodeErr = diagnostique.getCodeOrigineErreur();
				if (null == lCodeErr) {
					// A null error code falls back to the same wildcard key, one level down.
					lCodeErr = Constantes.CLE_WILD_CARD_MEMOIRE;
				}
				logger.finest(THIS_CLASS + "run - Adding " + diagnostique);

				// Each level is looked up or created. For example, rows (svcA, E1), (svcA, E2) and
				// (null, E1) give svcA mapped to E1 and E2, and MEMWILDCARD mapped to E1, with the
				// diagnostics kept in DAO order.
				TableauCodesErreur lTabCodes = lTableauServices.get(lNomService);
				if (null == lTabCodes) {
					lTabCodes = new TableauCodesErreur();
					lTableauServices.put(lNomService, lTabCodes);
				}
				TableauMessagesErreur lTabMessages = lTabCodes.get(lCodeErr);
				if (null == lTabMessages) {
					lTabMessages = new TableauMessagesErreur();
					lTabCodes.put(lCodeErr, lTabMessages);
				}
				lTabMessages.add(diagnostique);
			}
			
			logger.finest(THIS_CLASS + "run - CallBack");
			// This line is reached only after every row is filed, so any failure above skips the
			// callback.
			mTarget.setTableauServices(lTableauServices);
		} catch (BDException e) {
		} catch (NotInitialisedException e) {
		} catch (Exception e) {
			// BDException and NotInitialisedException are caught above without logging. Any other
			// exception or error is logged as severe, and the thread ends either way.
			logger.severe(THIS_CLASS + "run - Impossible de récuperer les diagnostiques : " + e.toString());
		} catch (Throwable e) {
			logger.severe(THIS_CLASS + "run - Erreur FATALE lors de la récuperation des diagnostiques : " + e.toString());				
		}
	}

}
