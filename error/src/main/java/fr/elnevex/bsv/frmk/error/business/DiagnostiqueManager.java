package fr.elnevex.bsv.frmk.error.business;

import fr.elnevex.bsv.frmk.error.threading.DiagnostiqueLoader;
import fr.elnevex.bsv.frmk.error.threading.DiagnostiqueSpecifiqueLoader;
import fr.elnevex.bsv.frmk.error.utils.TableauCodesErreur;
import fr.elnevex.bsv.frmk.error.utils.TableauMessagesErreur;
import fr.elnevex.bsv.frmk.error.utils.TableauServices;
import fr.elnevex.bsv.frmk.error.utils.TableauServicesSpecifique;
import fr.elnevex.bsv.frmk.error.utils.Tools;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueSpeVO;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 * 
 * Ce manager gère le chargement des tables de diagnostics Il s'occupe de charger et de recharger au besoin les tables et
 * de les fournir lors de leur demande.
 * 
 */
public class DiagnostiqueManager
{
    /** Logger du composant. */
    private Logger logger;

    /** Chaine indiquant le nom de la classe en cours. */
    private final String THIS_CLASS = "[" + this.getClass().getName() + "]";

    /** Tableau des diagnostiques. */
    private TableauServices mTableauServices;

    /** Age du tableau des diagnostiques. */
    private Date mAge;

    /** Tableau des diagnostiques spécifiques. */
    private TableauServicesSpecifique mTableauServicesSpe;

    /** Age du tableau des diagnostiques spécifiques. */
    private Date mAgeSpe;

    /** Durée du timeout. */
    private long timeout;

    /**
     * Constructeur de la classe
     * 
     * @param argLogger
     *            Logger du composant
     * @param argTimeout
     *            Durée de validité des tableaux
     */
    public DiagnostiqueManager(Logger argLogger, long argTimeout)
    {
        logger = argLogger;

        mTableauServices = new TableauServices();
        // Ages start at construction time, so neither table counts as stale until a full timeout
        // has elapsed.
        mAge = new Date();

        mTableauServicesSpe = new TableauServicesSpecifique();
        mAgeSpe = new Date();

        timeout = argTimeout;

        // Both loaders are launched at once. Lookups made before they deliver a table search the
        // tables created above.
        reloadTableauDiagnostique();
        reloadTableauSpecifique();
    }

    /**
     * Cette méthode permet de recharger le tableau des diagnostiques.
     */
    private void reloadTableauDiagnostique()
    {
        logger.finest(THIS_CLASS + "getDiagnostique - Launching DiagnostiqueLoader");
        DiagnostiqueLoader lDiagnostiqueLoader = new DiagnostiqueLoader(logger, this);
        lDiagnostiqueLoader.start();
    }

    /**
     * Cette méthode permet de recharger le tableau des diagnostiques spécifiques.
     */
    private void reloadTableauSpecifique()
    {
        logger.finest(THIS_CLASS + "getDiagnostique - Launching DiagnostiqueSpecifiqueLoader");
        DiagnostiqueSpecifiqueLoader lDiagnostiqueSpecifiqueLoader = new DiagnostiqueSpecifiqueLoader(
                logger, this);
        lDiagnostiqueSpecifiqueLoader.start();
    }

    /**
     * Cette méthode recherche les diagnostiques avec la clef (codeErreur, messageErreur) et le fournisseur informé.
     * 
     * @param service
     *            Fournisseur du messageErreur
     * @param codeErreur
     *            Code erreur
     * @param messageErreur
     *            Message erreur
     * @return Objet
     */
    public DiagnostiqueVO getDiagnostique(QName service, String codeErreur, String messageErreur)
    {
        // service must be non-null because its toString and local part are used. Only the local
        // part keys the table, not the namespace: {urn:x}Foo is looked up as Foo.
        logger.finest(THIS_CLASS + "getDiagnostique - service=" + service.toString() + ", codeErreur="
                + codeErreur + ", messageErreur=" + messageErreur);

        String serviceLocal = service.getLocalPart();
        DiagnostiqueVO resultat = null;

        // This may launch a reload, but the search below always uses the table held at this
        // moment.
        verifierPersistance();

        // Test sur le triplet <serviceLocal, codeErreur, messageErreur>
        resultat = getDiagnostiqueInternal(serviceLocal, codeErreur, messageErreur);

        // Test sur le triplet <"*", codeErreur, messageErreur>
        if (null == resultat)
        {
            // Priority order is exact service and code, then any service, then any code, then both
            // wildcards. A service-specific entry therefore beats a code-specific one. The message
            // is never wildcarded and must always match an entry's regular expression. The first
            // non-null result stops the search.
            resultat = getDiagnostiqueInternal("MEMWILDCARD", codeErreur, messageErreur);
        }

        // Test sur le triplet <serviceLocal, "*", messageErreur>
        if (null == resultat)
        {
            resultat = getDiagnostiqueInternal(serviceLocal, "MEMWILDCARD", messageErreur);
        }

        // Test sur le triplet <"*", "*", messageErreur>
        if (null == resultat)
        {
            resultat = getDiagnostiqueInternal("MEMWILDCARD", "MEMWILDCARD", messageErreur);
        }

        logger.finest(THIS_CLASS + "getDiagnostique - Found=" + (null != resultat ? resultat.toString() : "null"));
        // Return diagnostique found or null
        return resultat;
    }

    /**
     * Cette méthode recherche dans le tableau des diagnostiques.
     * 
     * @param service
     *            Nom des services
     * @param codeErreur
     *            Code erreur de base
     * @param messageErreur
     *            Message erreur de base
     * @return Objet
     */
    private DiagnostiqueVO getDiagnostiqueInternal(String service, String codeErreur, String messageErreur)
    {
        DiagnostiqueVO resultat = null;

        synchronized (this)
        {
            TableauCodesErreur tabCodes = mTableauServices.get(service);

            if (null != tabCodes)
            {
                TableauMessagesErreur tabMessages = tabCodes.get(codeErreur);

                if (null != tabMessages)
                {
                    // Entries are tried in the list's iteration order. The first whose regular
                    // expression matches the message wins, so entry order in the table decides
                    // between overlapping patterns.
                    for (Iterator<DiagnostiqueVO> iterator = tabMessages.iterator(); iterator.hasNext();)
                    {
                        DiagnostiqueVO currentDiagnostique = iterator.next();

                        // Can current diagnostique be the one ?
                        String lRegEx = currentDiagnostique.getRegExMessageOrigineErreur();
                        logger.finest(THIS_CLASS + "getDiagnostiqueInternal - Check reg ex=" + lRegEx
                                + " against " + messageErreur);

                        if (Tools.matchRegEx(lRegEx, messageErreur))
                        {
                            resultat = currentDiagnostique;
                            break;
                        }
                    }
                }
            }
        }
        return resultat;
    }

    /**
     * Cette méthode permet de mettre à jour le tableau des diagnostiques.
     * 
     * @param argNewTableau
     *            Nouveau tableau
     */
    public void setTableauServices(TableauServices argNewTableau)
    {
        synchronized (this)
        {
            // Replacing the table also resets its age, so the next reload is not triggered until
            // more than timeout milliseconds after this call.
            mTableauServices = argNewTableau;
            mAge = new Date();
        }
    }

    /**
     * Cette méthode recherche les diagnostiques spécifiques avec la clef (codeErreur, messageErreur) et le fournisseur
     * informé.
     * 
     * @param argService
     *            Fournisseur du messageErreur
     * @param argFaultDetail
     *            Corps du message
     * @param codeErreurOrg
     *            Code erreur
     * @param messageErreurOrg
     *            Message erreur
     * @return Objet
     */
    public DiagnostiqueVO getDiagnostiqueSpecifique(QName argService, Node argFaultDetail,
            String codeErreurOrg, String messageErreurOrg)
    {
        logger.finest(THIS_CLASS + "getDiagnostiqueSpecifique - service=" + argService.toString());

        String nouveauMessage = null;
        String nouveauCode = null;
        ArrayList<DiagnostiqueSpeVO> listeDiagnostiqueSpe = null;

        DiagnostiqueVO resultat = null;

        verifierPersistance();

        synchronized (this)
        {
            // Keyed by local part only, as in getDiagnostique. Only fetching the list is under the
            // lock. The iteration below runs outside it.
            listeDiagnostiqueSpe = mTableauServicesSpe.get(argService.getLocalPart());
        }

        // Is Service found ?
        if (null != listeDiagnostiqueSpe)
        {
            logger.finest(THIS_CLASS + "getDiagnostiqueSpecifique - service trouvé");

            // Iterate on SubService (TypeException)
            for (DiagnostiqueSpeVO currentDiagnostiqueSpe : listeDiagnostiqueSpe)
            {
                // Is newMessage generated from incoming data = current PathMessage ?
                String pathMsg = currentDiagnostiqueSpe.getPathMessage();
                // Each entry extracts its own message from the fault detail with its own path. An
                // entry whose path yields null is skipped.
                nouveauMessage = Tools.findPath(pathMsg, argFaultDetail, argService.getLocalPart(),
                        logger);
                if (null != nouveauMessage)
                {
                    logger
                            .finest(THIS_CLASS + "getDiagnostiqueSpecifique - message trouvé : "
                                    + nouveauMessage);
                    // Does regex is ok ?
                    String lRegEx = currentDiagnostiqueSpe.getRegExMessage();
                    logger.finest(THIS_CLASS + "getDiagnostiqueSpecifique - Check reg ex=" + lRegEx);
                    if (Tools.matchRegEx(lRegEx, nouveauMessage))
                    {
                        // Compute new code
                        String pathCode = currentDiagnostiqueSpe.getPathCode();
                        // A null or empty code path, or a path that finds nothing, falls back to
                        // the entry's default code.
                        if (null != pathCode && !"".equals(pathCode))
                        {
                            nouveauCode = Tools.findPath(pathCode, argFaultDetail, argService
                                    .getLocalPart(), logger);
                            if (null == nouveauCode)
                            {
                                nouveauCode = currentDiagnostiqueSpe.getCodeVeoliaDefaut();
                            }
                        }
                        else
                        {
                            nouveauCode = currentDiagnostiqueSpe.getCodeVeoliaDefaut();
                        }

                        // Build DiagnostiqueVO
                        resultat = new DiagnostiqueVO(argService.getLocalPart(), codeErreurOrg,
                                messageErreurOrg, currentDiagnostiqueSpe.getCodeTypeException(),
                                nouveauCode, nouveauMessage);
                        // The first entry whose extracted message matches wins. The returned
                        // object keeps the original code and message alongside the new ones.
                        break;
                    }
                }
            }
        }
        logger.finest(THIS_CLASS + "getDiagnostiqueSpecifique - Found="
                + (null != resultat ? resultat.toString() : "null"));

        return resultat;
    }

    /**
     * Cette méthode permet de vérifier la persistance.
     */
    public synchronized void verifierPersistance()
    {
        // The comparison uses a millisecond difference and is strict. With timeout 60000, a table
        // set 60000 ms ago is still used, while one set 60001 ms ago triggers a reload. Each table
        // is checked separately, so one may reload while the other does not. Launching a reload
        // resets the table's age, so a load that is slow or fails is tried again only after
        // another timeout.
        Date maintenant = new Date();
        // Durée de validité dépassée ?
        if (maintenant.getTime() - (mAge.getTime()) > timeout)
        {
            mAge = maintenant;
            reloadTableauDiagnostique();
        }
        if (maintenant.getTime() - (mAgeSpe.getTime()) > timeout)
        {
            mAgeSpe = maintenant;
            reloadTableauSpecifique();
        }
    }

    /**
     * Cette méthode permet de mettre à jour le tableau des diagnostiques spécifiques.
     * 
     * @param argNewTableau
     *            Nouveau tableau
     */
    public void setTableauServicesSpe(TableauServicesSpecifique argNewTableau)
    {
        synchronized (this)
        {
            // This also resets the age of the specific table, restarting its timeout.
            mTableauServicesSpe = argNewTableau;
            mAgeSpe = new Date();
        }
    }
}
