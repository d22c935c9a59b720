package fr.elnevex.bsv.frmk.error.business;

import com.fenlalin.veolia.cdk.helpers.WrappedExchange;

import fr.elnevex.bsv.frmk.error.dao.DataSourceManager;
import fr.elnevex.bsv.frmk.error.dao.ErrorDAO;
import fr.elnevex.bsv.frmk.error.dao.ErrorDAOJdbc;
import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;
import fr.elnevex.bsv.frmk.error.utils.Constantes;
import fr.elnevex.bsv.frmk.error.utils.ErrorGenerator;
import fr.elnevex.bsv.frmk.error.utils.Tools;
import fr.elnevex.bsv.frmk.error.vo.DiagnostiqueVO;
import fr.elnevex.bsv.frmk.error.vo.FunctionalException;
import fr.elnevex.bsv.frmk.error.vo.ServiceUnavailableException;
import fr.elnevex.bsv.frmk.error.vo.TechnicalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import javax.jbi.messaging.MessagingException;
import javax.xml.namespace.QName;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorManager
{
  private Logger logger = null;
  private org.apache.log4j.Logger     archiveLogger = null;

  private final String THIS_CLASS                  = "[" + this.getClass().getName() + "]";

  private String  nomComposant = null;

  private static final String UNKNOWN_TECHNICAL_CODE_DEFAUT    = "Server.99";
  private static final String UNKNOWN_TECHNICAL_MESSAGE_DEFAUT = "Erreur technique non attendue";
  /**
   * 24 hours in milliseconds: 86,400,000.
   */
  private static final long TIMEOUT_PERSISTANCE_DEFAUT         = 1000 * 60 * 60 * 24;
  private static final String CLE_PETALS_HOME                  = "PETALS_HOME";

  private static ErrorManager mInstance;

  private DiagnostiqueManager diagnostiqueManager;
  /**
   * ErrorDAO assurant la persistance du log des erreurs dans une base de donnée.
   */
  private ErrorDAO daoErreur;
  /**
   * Méthode de log des erreurs (0 : aucune, 1 : en base, 2 : fichier d'archive).
   */
  private int logMethod;

  private String defaultErrorCode    = UNKNOWN_TECHNICAL_CODE_DEFAUT;
  private String defaultErrorMessage = UNKNOWN_TECHNICAL_MESSAGE_DEFAUT;

  //=========================================================================================
  //Constructeurs

  // Ce constructeurs est protégé
  protected ErrorManager()
  {}

  //=========================================================================================
  //==> Méthodes d'initialisation

  /**
   * Methode d'initialisation de l'error manager.
   * @param argLogger
   * @param argNomComposant
   * @throws FileNotFoundException
   * @throws IOException
   */
  public void init(final Logger argLogger, final String argNomComposant) throws FileNotFoundException, IOException
  {
    String strPetalsHome = System.getenv(CLE_PETALS_HOME);

    logger = argLogger;
    nomComposant = argNomComposant;
    archiveLogger =org.apache.log4j.Logger.getLogger("INTERCEPTOR_ARCHIVE_LOGGER");
    Appender lArchiveAppender = archiveLogger.getAppender("ArchiveAppender");
    if (lArchiveAppender instanceof DailyRollingFileAppender)
    {
      DailyRollingFileAppender lDaily = (DailyRollingFileAppender) lArchiveAppender;
      String                                    oldFile = lDaily.getFile();
      String                                    newFile;
      // lastIndexOf means only the last ".log" is replaced, so "a.log.log" becomes "a.log_X.log".
      // A name that starts with ".log" has index 0 and gets the suffix appended instead.
      int                                       iSuffix = oldFile.lastIndexOf(".log");
      if (iSuffix > 0)
        newFile = oldFile.substring(0, iSuffix) + "_" + nomComposant + ".log";
      else
        newFile = oldFile + "_" + nomComposant + ".log";

      // The whole configured file value, including any directory in it, goes under
      // PETALS_HOME/logs. For example "archive.log" with component "X" becomes
      // PETALS_HOME/logs/archive_X.log.
      String fullLogPath = strPetalsHome + File.separator + "logs" + File.separator + newFile; // on sauvegarde l'archive dans le répertoore log
      // du serveur
      saveOldFile(fullLogPath);

      lDaily.setFile(fullLogPath);
      lDaily.activateOptions();
    }
    // On charge le fichier de properties.
    String propPath = strPetalsHome + File.separator + "conf" + File.separator + "IntercepteurVeolia.properties";
    logger.finest(THIS_CLASS + "init - Chemin prop=" + propPath);
    File propFile = new File(propPath);
    Properties appProperties = new Properties();
    try (FileReader lReader = new FileReader(propFile))
    {
      appProperties.load(lReader);
    }
    
    String strLogErrors = appProperties.getProperty("log.errors.method");
    logger.finest(THIS_CLASS + "init - Method Log=" + strLogErrors);

    // The match ignores case. Any other value, including a missing property, selects
    // TYPE_METHODE_NONE, which means nothing is logged.
    if ("BDD".equalsIgnoreCase(strLogErrors))
    {
      logMethod = Constantes.TYPE_METHODE_BDD;
    }
    else if ("LOG".equalsIgnoreCase(strLogErrors))
    {
      logMethod = Constantes.TYPE_METHODE_LOG;
    }
    else
    {
      logMethod = Constantes.TYPE_METHODE_NONE;
    }
 
    long lTimeout = TIMEOUT_PERSISTANCE_DEFAUT;
    String strTimeout = null;
    try
    {
      strTimeout = appProperties.getProperty("persistance.timeout" );
      // The property is in minutes. For example, 30 gives 30 * 60 * 1000 = 1,800,000 ms. A missing
      // value makes parseLong throw too, so any missing or non-numeric value keeps the default.
      lTimeout = Long.parseLong(strTimeout);
      lTimeout = lTimeout * 60 * 1000;
    }
    catch (NumberFormatException e)
    {
      logger.severe(THIS_CLASS + "constructeur - Problème de configuration timeout : " + strTimeout);
    }
    logger.finest(THIS_CLASS + "init - Timeout=" + lTimeout);
    
    String strDefaultErrorCode = appProperties.getProperty("default.error.code");
    if (null != strDefaultErrorCode && !"".equals(strDefaultErrorCode))
    {
      // This is reset on every init, so an empty or removed property goes back to the built-in
      // default.
      defaultErrorCode = strDefaultErrorCode;
    }
    else
    {
      defaultErrorCode = ErrorManager.UNKNOWN_TECHNICAL_CODE_DEFAUT;
    }
    
    String strDefaultErrorMessage = appProperties.getProperty("default.error.message");
    if (null != strDefaultErrorMessage && !"".equals(strDefaultErrorMessage))
    {
      defaultErrorMessage = strDefaultErrorMessage;
    }
    else
    {
      defaultErrorMessage = ErrorManager.UNKNOWN_TECHNICAL_MESSAGE_DEFAUT;
    }
    try
    {
      // A data source failure is only logged. init still goes on and creates the DAO, so
      // isInitialised will return true.
      DataSourceManager.getInstance().init(logger, appProperties);
    }
    catch (Exception e)
    {
      logger.severe(THIS_CLASS + "init - Problème d'initialisation : " + e.toString());
    }
    
    // These two fields are assigned last. If an earlier step throws (for example, the properties
    // file is missing), a first init leaves the manager reported as not initialised.
    this.daoErreur = new ErrorDAOJdbc(logger);
    this.diagnostiqueManager = new DiagnostiqueManager(logger, lTimeout);
  }

  /**
   * Fonction chargée de la sauvegarde du fichier de log existant avant la création d'un nouveau fichier.
   */
  private void saveOldFile( String fullLogPath )
  {
    Date now = new Date();
    File arch = new File(fullLogPath);
    File target = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // If no file exists at the path yet, there is nothing to copy.
    if (arch.isFile())
    {
      // The backup name uses today's date, not the date of the logged entries. If that name is
      // taken, ".0", ".1" and so on are tried in order.
      target = new File(fullLogPath + "." + sdf.format(now) );
      if (target.isFile())
      {
        boolean isTrouve = false;
        for (int i = 0; i < Integer.MAX_VALUE && !isTrouve; i++)
        {
          String newFileName = fullLogPath + "." + sdf.format(now) + "." + i;
          target = new File(newFileName);
          if (!target.isFile())
          {
            isTrouve = true;
          }
        }
        // This is reached only if every numbered name up to Integer.MAX_VALUE - 1 already exists.
        // The copy is then skipped.
        if (!isTrouve)
        {
          logger.severe(THIS_CLASS + "saveOldFile - Impossible de sauvegarder le fichier de log, pas de nom de fichier disponible,"
              + " les données sont perdues " + fullLogPath);
          return;
        }
      }

      try (FileInputStream lInputStream = new FileInputStream(arch);
          FileOutputStream lOutputStream = new FileOutputStream(target))
      {
        boolean isEof = false;

        while (!isEof)
        {
          int currentChar = lInputStream.read();
          if (currentChar != -1)
          {
            lOutputStream.write(currentChar);
          }
          else
          {
            isEof = true;
          }
        }
      }
      catch (FileNotFoundException e)
      {
        logger.severe(THIS_CLASS + "saveOldFile - Impossible de sauvegarder le fichier, FileNotFoundException : " + e.toString());
      }
      catch (IOException e)
      {
        logger.severe(THIS_CLASS + "saveOldFile - Impossible de sauvegarder le fichier, IOException : " + e.toString());
      }
    }
  }

  /**
   * Methode qui teste si le error manager a été correctement initialisé
   * @return
   */
  private boolean isInitialised()
  {
    // This is true only once init has reached its final two assignments.
    return null != logger && null != diagnostiqueManager && null != daoErreur;
  }

  //=========================================================================================
  //==> Méthodes de diagnostique d'erreur

  /**
   * Fabrique le ErrorManager.
   * @return L'objet ErrorManager
   */
  public static synchronized ErrorManager getInstance()
  {
    // This creates the instance but does not initialise it. Callers must call init before
    // diagnose.
    if (mInstance == null)
    {
      mInstance = new ErrorManager();
    }
    return mInstance;
  }

  /**
   * Methode principale du error manager. Règle le problème de l'enveloppe et de la méthode de log des erreurs (en BDD ou non)
   * @param pFault Le message détaillant l'erreur à traiter
   * @param pWrappedExchange L'échange qui a provoqué cette erreur
   * @throws NotInitialisedException Si l'objet n'a pas été correctement initialisé
   * @throws BDException Si une erreur a été produite lors de la connection à la BDD
   * @throws MessagingException 
   */
  public void diagnose(final Document pFault, final WrappedExchange pWrappedExchange) throws NotInitialisedException, BDException, MessagingException
  {
    if (!isInitialised())
    {
      throw new NotInitialisedException(ErrorManager.class.getName());
    }

    String idCorrelation = "-1";

    // Corrélation de l'échange
    String idCorrelationExchange = pWrappedExchange.getCorrelationId();
    // On récupère le nouveau code erreur de lié au faultcode
    String nouveauCode = "";

    // The fault is serialised before it is changed below, so the archive line records it as
    // received, without the added elements or the generated error.
    String faultOrigine = Tools.nodeToString(pFault, logger);

    logger.finest(THIS_CLASS + "diagnose - Start");
    QName lService = pWrappedExchange.getService();
    String lIdEchange = pWrappedExchange.getExchangeId();
    // The lookups below take the first matching element at any depth under the root, matched on
    // the exact tag name.
    Element lRootElem = pFault.getDocumentElement();
    // On récupère le fault code original
    Node lFaultCode = lRootElem.getElementsByTagName("faultcode").item(0);
    // On récupère le fault string original
    Node lFaultString = lRootElem.getElementsByTagName("faultstring").item(0);
    // On récupère le détail de l'erreur original
    Node lFaultDetail = lRootElem.getElementsByTagName("detail").item(0);
    // On s'assure que les fault code et fault string originaux existent
    if (lFaultCode == null)
    {
      logger.severe(THIS_CLASS + "diagnose - No fault code");
      // An empty element is created, so getTextContent below returns "" rather than failing on
      // null.
      lFaultCode = Tools.addTextElement(pFault, lRootElem, "faultcode", "");
    }
    if (lFaultString == null)
    {
      logger.severe(THIS_CLASS + "diagnose - No fault string");
      lFaultString = Tools.addTextElement(pFault, lRootElem, "faultstring", "");
    }
    if (lFaultDetail == null)
    {
      // Certains soap fault n'ont pas de detail
      logger.severe(THIS_CLASS + "diagnose - No fault detail");
      // An empty detail is created, so the envelope search and the specific diagnosis always get a
      // node.
      lFaultDetail = pFault.createElement("detail");
      // On ajoute le detail à la racine du soap fault
      lRootElem.appendChild(lFaultDetail);
    }

    // On a tous les éléments présents et on fait une petite analyse de l'erreur originale
    String lOrgFaultCode = lFaultCode.getTextContent();
    String lOrgFaultString = lFaultString.getTextContent();
    boolean isEnveloppe = false;

    // On analyse le contenu du détail de la SOAPFault
    NodeList lFaultDetailContent = lFaultDetail.getChildNodes();

    // Boucle chargée de trouver l'enveloppe de VEOLIA dans le contenu du detail envoyé par le Web Service
    for (int i = 0; !isEnveloppe && i < lFaultDetailContent.getLength(); i++)
    {
      // Récupération du noeud en cours
      Node currentNode = lFaultDetailContent.item(i);
      // Only direct element children of detail are checked. The first one named like a Veolia
      // envelope ends the loop.
      if (currentNode instanceof Element)
      {
        // On a trouvé un node qui est donc peut-être une enveloppe
        Element nodeAsElement = (Element) currentNode;
        String elemName = nodeAsElement.getTagName();
        logger.finest(THIS_CLASS + "elemName=" + elemName);
        // On vérifie si le noeud de nom d'élément correspond à erreurFonctionnelle, erreurTechnique ou serviceIndisponible
        if ("erreurFonctionnelle".equals(elemName) || "erreurTechnique".equals(elemName)
            || "serviceIndisponible".equals(elemName))
        {
          // C'est une enveloppe
          // On essaye de récupérer l'identifiant de corrélation
          Node eltIdCorrelation = nodeAsElement.getElementsByTagName("correlationID").item(0);
          if (null != eltIdCorrelation)
          {
            // Il existe un identifiant de corrélation
            idCorrelation = eltIdCorrelation.getTextContent();
            // An empty or "0" correlation id is replaced by the exchange's id, and the new value
            // is written back into the document.
            if ("".equals(idCorrelation) || "0".equals(idCorrelation))
            {
              logger.finest(THIS_CLASS + "No correlation id = " + idCorrelation + " generating");
              idCorrelation = idCorrelationExchange;
              eltIdCorrelation.setTextContent(idCorrelation);
            }
          }
          else
          {
            // il n'y a pas de noeud correspondant à l'identifiant de corrélation
            logger.finest(THIS_CLASS + "No correlation id in enveloppe generating");
            idCorrelation = idCorrelationExchange;
            // The id is added inside the envelope element itself, not at the fault root.
            Tools.addTextElement(pFault, nodeAsElement, "correlationID", idCorrelation);
          }
          // An existing envelope is passed on as it is. No diagnosis is done, and the original
          // fault code is the one that gets logged.
          nouveauCode = lOrgFaultCode;
          isEnveloppe = true;
          logger.finest(THIS_CLASS + "found enveloppe Veolia idCorrelation=" + idCorrelation);
        }
      }
    }

    if (!isEnveloppe)
    {
      // On a pas trouvé d'enveloppe, on va donc faire la transformation
      // On essaie de trouver un diagnostique spécifique
      idCorrelation = idCorrelationExchange;
      // The specific diagnosis, which can use the detail content, takes precedence over the
      // generic one based only on code and message.
      DiagnostiqueVO diagnostique = diagnostiqueManager.getDiagnostiqueSpecifique(lService, lFaultDetail, lOrgFaultCode, lOrgFaultString);
      if (null == diagnostique)
      {
        // On essaye de trouver le diagnostique pour l'erreur
        diagnostique = diagnostiqueManager.getDiagnostique(lService, lOrgFaultCode, lOrgFaultString);
      }

      if (null != diagnostique)
      {
        // On a trouvé un diagnostique on va donc l'utiliser
        switch (diagnostique.getCodeTypeException())
        {
          case Constantes.TYPE_EXCEPTION_TECHNIQUE:
          {
            // On ajoute une erreur technique dans le document
            TechnicalException te = new TechnicalException(idCorrelation);
            te.setCode(diagnostique.getCodeVeoliaErreur());
            te.setMessage(diagnostique.getMessageVeoliaErreur());
            te.setTime(Calendar.getInstance());
            te.setService(lService.getLocalPart());
            te.setInitialCode(lOrgFaultCode);
            te.setInitialMessage(lOrgFaultString);
            ErrorGenerator.addTechnicalError(pFault, diagnostique.getCodeVeoliaErreur(), diagnostique.getMessageVeoliaErreur(), te, logger);
          }
          break;

          case Constantes.TYPE_EXCEPTION_FONCTIONELLE:
          {
            // On ajoute une erreur fonctionnelle dans le document
            FunctionalException fe = new FunctionalException(idCorrelation);
            fe.setCode(diagnostique.getCodeVeoliaErreur());
            fe.setMessage(diagnostique.getMessageVeoliaErreur());
            fe.setTime(Calendar.getInstance());
            fe.setService(lService.getLocalPart());
            fe.setInitialCode(lOrgFaultCode);
            fe.setInitialMessage(lOrgFaultString);
            ErrorGenerator.addFunctionalError(pFault, diagnostique.getCodeVeoliaErreur(), diagnostique.getMessageVeoliaErreur(), fe, logger);
          }
          break;

          case Constantes.TYPE_EXCEPTION_INDISPONIBLE:
          {
            // On ajoute une Exception de type : Service indisponible dans le
            // document
            ServiceUnavailableException sue = new ServiceUnavailableException(idCorrelation);
            sue.setCode(diagnostique.getCodeVeoliaErreur());
            sue.setMessage(diagnostique.getMessageVeoliaErreur());
            sue.setTime(Calendar.getInstance());
            sue.setService(lService.getLocalPart());
            sue.setInitialCode(lOrgFaultCode);
            sue.setInitialMessage(lOrgFaultString);
            ErrorGenerator.addServiceUnavailableError(pFault, diagnostique.getCodeVeoliaErreur(), diagnostique.getMessageVeoliaErreur(), sue, logger);
          }
          break;

          default:
            break;
        }

        nouveauCode = diagnostique.getCodeVeoliaErreur();
      }
      else
      {
        // On a pas trouvé de diagnostique
        // On ajoute une Exception de type : Erreur technique
        // Avec un code et un message spécifiés dans les properties ou encore
        // les codes par défauts
        TechnicalException te = new TechnicalException(idCorrelation);
        te.setCode(defaultErrorCode);
        te.setMessage(defaultErrorMessage);
        te.setTime(Calendar.getInstance());
        te.setService(lService.getLocalPart());
        te.setInitialCode(lOrgFaultCode);
        te.setInitialMessage(lOrgFaultString);
        ErrorGenerator.addTechnicalError(pFault, defaultErrorCode, defaultErrorMessage, te, logger);
        nouveauCode = defaultErrorCode;
      }
    }

    logger.finest(THIS_CLASS + "diagnose - Logging method=" + logMethod);
    switch(logMethod)
    {
      case Constantes.TYPE_METHODE_BDD :
        // The history row stores the service local part, the original code and message, and the
        // code that replaced them.
        daoErreur.addHistorique(lService.getLocalPart(), lOrgFaultCode, lOrgFaultString, nouveauCode);
      break;
      
      case Constantes.TYPE_METHODE_LOG :
        // Example line: "exchangeId|serviceLocalPart|<original fault
        // xml>|newCode|idCorrelation=id". The fault XML is not escaped, so it may itself contain
        // "|".
        String messageArchive = lIdEchange + "|" + lService.getLocalPart() + "|" + faultOrigine + "|" + nouveauCode + "|idCorrelation=" + idCorrelation;
        archiveLogger.info(messageArchive);
      break;
      
      default:
      break;
    }
  }
}
