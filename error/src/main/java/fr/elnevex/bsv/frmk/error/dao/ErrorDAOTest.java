/*
 * Implements ErrorDAO without a database, returning fixed in-memory rules so the error analysis
 * can run without DataSourceManager. The two list methods build new lists on every call,
 * addHistorique only writes a finest-level log line, and getNextIdCorrelation returns a constant.
 */
package fr.elnevex.bsv.frmk.error.dao;

import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueSpeVO;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Dao de test : ne récupère pas les informations en base mais les récupèrent
 * du code
 * 
 *
 */
public class ErrorDAOTest implements ErrorDAO{

	/**
	 * Utilise pour l'affichage dans les logs exceptions
	 */
	private Logger logger;
	private final String THIS_CLASS = "[" + this.getClass().getName() + "]";
	
	public ErrorDAOTest(Logger argLogger) {
		super();
		logger = argLogger;
		
	}
	@Override
	public void addHistorique(String service, String orgFaultCode,
			String orgFaultString, String nouveauCode)  {
		logger.finest(THIS_CLASS + "getDiagnostique - "
				+ "service : " + service
				+ ", orgFaultCode : " + orgFaultCode
				+ ", orgFaultString : " + orgFaultString
				+ ", nouveauCode : " + nouveauCode
		);
	}

	@Override
	public ArrayList<DiagnostiqueVO> getListeDiagnostiques() {
		logger.finest(THIS_CLASS + "getListeDiagnostiques - called");
		ArrayList<DiagnostiqueVO> testList = new ArrayList<DiagnostiqueVO>();
		// A first rule tied to one service, with exception type 2; a second rule with a null
		// service and type 1. The list order is the priority order.
		testList.add(new DiagnostiqueVO("{http://services.example/sib/mobilite/idt/service/AD003/v01}AD003-RecupIDsMissionsMobilite", "soapenv:Server", 
				"BC-SOAP Error => org.apache.axis2.AxisFault: Transport error: 503 Error: Cette application n'est pas disponible actuellement",
				2, "Server-503", "Service indisponible"));
		testList.add(new DiagnostiqueVO(null, "soapenv:Server.userException", 
				"java.lang.NumberFormatException: Invalid date",
				1, "Server-123", "Paramètres incorrectes: Date"));
		return testList;
	}
	@Override
	public ArrayList<DiagnostiqueSpeVO> getListeDiagnostiquesSpe()
	throws BDException, NotInitialisedException {
		ArrayList<DiagnostiqueSpeVO> testList = new ArrayList<DiagnostiqueSpeVO>();
		// A single specific rule for service "AD003", with message path "stackTrace", a
		// letters-only regular expression, and no code path.
		testList.add(new DiagnostiqueSpeVO("AD003", "stackTrace", "[A-Za-z]*",
				null, 1, "Server-101"));
		return testList;
	}
	@Override
	@Deprecated
	public String getNextIdCorrelation() throws BDException, NotInitialisedException {
		// Every call returns the same id, so ids from this DAO are not unique.
		return "123";
	}
}
