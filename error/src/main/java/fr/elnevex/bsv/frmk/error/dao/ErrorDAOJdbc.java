/*
 * Reads error-mapping rules and writes error history through JDBC, using connections from
 * DataSourceManager under one fixed datasource key. The two list methods run a SELECT ordered by
 * PRIORITE and turn each row into a value object through a private builder that reads columns by
 * the same name constants used to build the query. addHistorique inserts one row, and
 * getNextIdCorrelation reads the next value of a sequence. Every method opens its own connection
 * and closes it in a finally block. Any failure is logged in full and rethrown as a BDException
 * carrying only a short message.
 */
package fr.elnevex.bsv.frmk.error.dao;

import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueSpeVO;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Implementation JDBC du ErrorDAO
 * 
 */
public class ErrorDAOJdbc implements ErrorDAO{

	/**
	 * Column names of table DIAGNOSTIQUE; each one is used both in the SELECT list and in the
	 * getString/getInt lookup, so renaming one keeps the two in step.
	 */
	private static final String DIAGNOSTIQUE_COL_NOM_SERVICE = "NOM_SERVICE";
	private static final String DIAGNOSTIQUE_COL_CODE_ORIGINE = "CODE_ORIGINE";
	private static final String DIAGNOSTIQUE_COL_MESSAGE_ORIGINE = "MESSAGE_ORIGINE";
	private static final String DIAGNOSTIQUE_COL_CODE_TYPE_EXCEPTION = "CODE_TYPE_EXCEPTION";
	private static final String DIAGNOSTIQUE_COL_CODE_VEOLIA = "CODE_VEOLIA";
	private static final String DIAGNOSTIQUE_COL_MESSAGE_VEOLIA = "MESSAGE_VEOLIA";

	/**
	 * Column names of table DIAGNOSTIQUE_SPECIFIQUE, used the same way for the specific rules.
	 */
	private static final String DIAGNOSTIQUE_SPE_COL_NOM_SERVICE = "NOM_SERVICE";
	private static final String DIAGNOSTIQUE_SPE_COL_CHEMIN_MSG_SPE = "CHEMIN_MSG_SPE";
	private static final String DIAGNOSTIQUE_SPE_COL_EXPR_MESSAGE = "EXPR_MESSAGE";
	private static final String DIAGNOSTIQUE_SPE_COL_CHEMIN_CODE_SPE = "CHEMIN_CODE_SPE";
	private static final String DIAGNOSTIQUE_SPE_COL_CODE_TYPE_EXCEPTION = "CODE_TYPE_EXCEPTION";
	private static final String DIAGNOSTIQUE_SPE_COL_CODE_VEOLIA_DEFAUT = "CODE_VEOLIA_DEFAUT";
	
	/**
	 * Sequence read by getNextIdCorrelation with NEXTVAL from DUAL.
	 */
	private static final String SEQUENCE_CORRELATION = "SEQ_ID_CORRELATION";

	// Utilise pour l'affichage dans les logs exceptions
	private Logger logger;
	/**
	 * Prefix added to every log line so messages can be traced back to this class.
	 */
	private final String THIS_CLASS = "[" + this.getClass().getName() + "]";

	/**
	 * The logger must be non-null, because every method writes to it unconditionally.
	 */
	public ErrorDAOJdbc(Logger logger) {
		super();
		this.logger = logger;
	}

	/**
	 * Construit un diagnostique à partir du resultSet fourni
	 * 
	 * @param rs
	 *            le resultSet contenant les données d'un enregistrement de la table DIAGNOSTIQUE
	 * @return le diagnostique correspondant
	 */
	private DiagnostiqueVO construireDiagnostique(ResultSet rs)
			throws SQLException {
		String nomService = rs.getString(DIAGNOSTIQUE_COL_NOM_SERVICE);
		String codeOrigineErreur = rs.getString(DIAGNOSTIQUE_COL_CODE_ORIGINE);
		String messageOrigineErreur = rs.getString(DIAGNOSTIQUE_COL_MESSAGE_ORIGINE);
		// getInt returns 0 when the column is SQL NULL, so a rule with no exception type comes
		// back as type 0.
		int codeTypeException = rs.getInt(DIAGNOSTIQUE_COL_CODE_TYPE_EXCEPTION);
		String codeVeoliaErreur = rs.getString(DIAGNOSTIQUE_COL_CODE_VEOLIA);
		String messageVeoliaErreur = rs.getString(DIAGNOSTIQUE_COL_MESSAGE_VEOLIA);
		return new DiagnostiqueVO(nomService, codeOrigineErreur,
				messageOrigineErreur, codeTypeException,
				codeVeoliaErreur, messageVeoliaErreur);
	}

	/**
	 * Construit un diagnostique specifique à partir du resultSet fourni
	 * 
	 * @param rs
	 *            le resultSet contenant les données d'un enregistrement de la table DIAGNOSTIQUE_SPECIFIQUE
	 * @return le diagnostique specifique correspondant
	 */
	private DiagnostiqueSpeVO construireDiagnostiqueSpecifique(ResultSet rs)
			throws SQLException {
		String service = rs.getString(DIAGNOSTIQUE_SPE_COL_NOM_SERVICE);
		String pathMsg = rs
				.getString(DIAGNOSTIQUE_SPE_COL_CHEMIN_MSG_SPE);
		String regExMessage = rs.getString(DIAGNOSTIQUE_SPE_COL_EXPR_MESSAGE);
		String pathCode = rs.getString(DIAGNOSTIQUE_SPE_COL_CHEMIN_CODE_SPE);
		// As above, a NULL type code becomes 0.
		int codeTypeException = rs.getInt(DIAGNOSTIQUE_SPE_COL_CODE_TYPE_EXCEPTION);
		String codeVeoliaDefaut = rs.getString(DIAGNOSTIQUE_SPE_COL_CODE_VEOLIA_DEFAUT);
		return new DiagnostiqueSpeVO(service, pathMsg, regExMessage,
				pathCode, codeTypeException, codeVeoliaDefaut);
	}

	@Override
	public void addHistorique(String service, String orgFaultCode,
			String orgFaultString, String nouveauCode) throws BDException, NotInitialisedException {
		Connection lConnex = null;
		PreparedStatement stmt = null;

		try {
			lConnex = DataSourceManager.getInstance().getConnection(
					"intercepteurVeolia");

			String sql = "INSERT INTO HISTORIQUE(ID_HISTO, SERVICE, CODE, MESSAGE, NOUVEAU_CODE) VALUES (SEQ_HISTORIQUE.NEXTVAL, ?, ?, ?, ?)";
			stmt = lConnex.prepareStatement(sql);
			stmt.setString(1, service);
			stmt.setString(2, orgFaultCode);
			stmt.setString(3, orgFaultString);
			stmt.setString(4, nouveauCode);
			// There is no explicit commit, so whether the row persists depends on the connection's
			// auto-commit setting.
			stmt.executeUpdate();
			
		} catch (Exception e) {
			logger.severe(THIS_CLASS
					+ "addHistorique - Problème d'insertion en historique. "
					+ e.toString()
					+ ", service=" + service
					+ ", orgFaultCode=" + orgFaultCode
					+ ", orgFaultString=" + orgFaultString
					+ ", nouveauCode=" + nouveauCode);
			// The original exception is not attached; its text and the input values survive only
			// in the log line above.
			throw new BDException("Problème d'insertion en historique.");
		}

		finally {
			// Each close has its own try, so a failure to close the statement still lets the
			// connection be closed.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "addHistorique - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (lConnex != null) {
				try {
					lConnex.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "addHistorique - Impossible de fermer la connection à la base de données. "
							+ ex.toString());
				}
			}
		}
	}

	@Override
	public ArrayList<DiagnostiqueVO> getListeDiagnostiques() 
			throws BDException, NotInitialisedException {
		ArrayList<DiagnostiqueVO> listeResultat = new ArrayList<DiagnostiqueVO>();
		Connection lConnex = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		logger.finest(THIS_CLASS + "getListeDiagnostiques - Start");

		try {
			lConnex = DataSourceManager.getInstance().getConnection(
					"intercepteurVeolia");

			// PRIORITE is used only for ordering and is not selected, so it is not available to
			// construireDiagnostique.
			String sql = "SELECT " 
					+ DIAGNOSTIQUE_COL_NOM_SERVICE + ", "
					+ DIAGNOSTIQUE_COL_CODE_ORIGINE + ", "
					+ DIAGNOSTIQUE_COL_MESSAGE_ORIGINE + ", "
					+ DIAGNOSTIQUE_COL_CODE_TYPE_EXCEPTION + ", "
					+ DIAGNOSTIQUE_COL_CODE_VEOLIA + ", "
					+ DIAGNOSTIQUE_COL_MESSAGE_VEOLIA + " "
					+ "FROM DIAGNOSTIQUE "
					+ "ORDER BY PRIORITE";
			stmt = lConnex.prepareStatement(sql);

			rs = stmt.executeQuery();

			while (rs.next()) {
				// The builder reads the current row, so it must be called only after rs.next() has
				// returned true.
				listeResultat.add(construireDiagnostique(rs));
			}
		} catch (Exception e) {
			logger.severe(THIS_CLASS
					+ "getListeDiagnostiques - Problème récuperation de la liste des diagnostiques. "
					+ e.toString());
			throw new BDException("Problème récuperation de la liste des diagnostiques.");
		}

		finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getListeDiagnostiques - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getListeDiagnostiques - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (lConnex != null) {
				try {
					lConnex.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getListeDiagnostiques - Impossible de fermer la connection à la base de données. "
							+ ex.toString());
				}
			}
		}
		
		return listeResultat;
	}

	@Override
	public ArrayList<DiagnostiqueSpeVO> getListeDiagnostiquesSpe() 
			throws BDException, NotInitialisedException {
		ArrayList<DiagnostiqueSpeVO> listeResultat = new ArrayList<DiagnostiqueSpeVO>();
		Connection lConnex = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		logger.finest(THIS_CLASS + "getListeDiagnostiquesSpe - Start");
		
		try {
			lConnex = DataSourceManager.getInstance().getConnection(
					"intercepteurVeolia");

			// The column list comes from the same constants that construireDiagnostiqueSpecifique
			// reads.
			StringBuilder sql = new StringBuilder("SELECT ")
					.append(DIAGNOSTIQUE_SPE_COL_NOM_SERVICE).append(", ")
					.append(DIAGNOSTIQUE_SPE_COL_CHEMIN_MSG_SPE).append(", ")
					.append(DIAGNOSTIQUE_SPE_COL_EXPR_MESSAGE).append(", ")
					.append(DIAGNOSTIQUE_SPE_COL_CHEMIN_CODE_SPE).append(", ")
					.append(DIAGNOSTIQUE_SPE_COL_CODE_TYPE_EXCEPTION).append(", ")
					.append(DIAGNOSTIQUE_SPE_COL_CODE_VEOLIA_DEFAUT).append(" ")
					.append("FROM DIAGNOSTIQUE_SPECIFIQUE ")
					.append("ORDER BY PRIORITE");
			stmt = lConnex.prepareStatement(sql.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				listeResultat.add(construireDiagnostiqueSpecifique(rs));
			}
		} catch (Exception e) {
			logger.severe(THIS_CLASS
					+ "getListeDiagnostiquesSpe - Problème récuperation de la liste des diagnostiques spécifiques. "
					+ e.toString());
			throw new BDException("Problème récuperation de la liste des diagnostiques spécifiques.");
		}

		finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getListeDiagnostiquesSpe - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getListeDiagnostiquesSpe - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (lConnex != null) {
				try {
					lConnex.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getListeDiagnostiquesSpe - Impossible de fermer la connection à la base de données. "
							+ ex.toString());
				}
			}
		}
		return listeResultat;
	}

	@Override
	@Deprecated
	public String getNextIdCorrelation() 
			throws BDException, NotInitialisedException {
		Connection lConnex = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		logger.finest(THIS_CLASS + "getNextIdCorrelation - Start");

		int nouveauIdentifiant;
		try {
			lConnex = DataSourceManager.getInstance().getConnection(
					"intercepteurVeolia");
			String sql = "SELECT "+ SEQUENCE_CORRELATION + ".NEXTVAL FROM DUAL";
			stmt = lConnex.prepareStatement(sql);

			rs = stmt.executeQuery();

			if (rs.next()) {
				// Reads the value by the label NEXTVAL, the column name the driver reports for the
				// selected expression.
				nouveauIdentifiant = rs.getInt("NEXTVAL");
			}
			else {
				logger.severe(THIS_CLASS
						+ "getNextIdCorrelation - Pas de résultat à la sequence");
				// This BDException is caught by the catch below and replaced by the generic
				// sequence message, so callers never see this text.
				throw new BDException("Pas de résultat à la sequence");
			}
		} catch (Exception e) {
			logger.severe(THIS_CLASS
					+ "getNextIdCorrelation - Problème récuperation de la valeur de la séquence identifiant de correlation."
					+ e.toString());
			throw new BDException("Problème récuperation de la valeur de la séquence identifiant de correlation.");
		}

		finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getNextIdCorrelation - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getNextIdCorrelation - Impossible de fermer l'objet base de données. "
							+ ex.toString());
				}
			}

			if (lConnex != null) {
				try {
					lConnex.close();
				} catch (SQLException ex) {
					logger.severe(THIS_CLASS
							+ "getNextIdCorrelation - Impossible de fermer la connection à la base de données. "
							+ ex.toString());
				}
			}
		}
		// The variable is always assigned at this point, because the only path without an
		// assignment throws.
		String resultat = Integer.toString(nouveauIdentifiant);
		logger.finest(THIS_CLASS + "getNextIdCorrelation - New id=" + resultat);
		return resultat;
	}
}
