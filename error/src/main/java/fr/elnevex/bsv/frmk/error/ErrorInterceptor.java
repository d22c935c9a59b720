package fr.elnevex.bsv.frmk.error;

import com.fenlalin.veolia.cdk.helpers.FaultHandler;
import com.fenlalin.veolia.cdk.helpers.WrappedExchange;

import fr.elnevex.bsv.frmk.error.business.ErrorManager;
import fr.elnevex.bsv.frmk.error.exceptions.BDException;
import fr.elnevex.bsv.frmk.error.exceptions.NotInitialisedException;

import java.util.Map;

import javax.jbi.messaging.MessagingException;

import org.ow2.petals.component.framework.api.Interceptor;
import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.jbidescriptor.generated.Consumes;
import org.ow2.petals.component.framework.jbidescriptor.generated.Provides;
import org.w3c.dom.Document;

/**
 * Interceptor qui intercepte les fautes remontées par le partenaire ou la couche JAVA du composant appelé.
 * 
 * Cet intercepteur fait diagnostiquer les fautes par l'ErrorManager puis les replace dans l'échange.
 * 
 */
public class ErrorInterceptor extends Interceptor
{
    /** Label de la classe, pour préfixer les logs */
    private final String THIS_CLASS = "[" + this.getClass().getName() + "]";

    /**
     * Initialisation de l'intercepteur, appelé par la JBI
     * 
     */
    @Override
    protected void onInit() throws Exception
    {
        // The parent initialisation runs first, before the error manager is set up.
        super.onInit();

        // A failure here is only logged, so the component still starts. Faults it handles later
        // reach treatError, which logs NotInitialisedException and does not diagnose them.
        try
        {
            String nomComposant = this.component.getContext().getComponentName();
            ErrorManager.getInstance().init(logger, nomComposant);
        }
        catch (Exception e)
        {
            // Only the top stack frame is appended, so the log entry stays on one line.
            String extra = "";
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (null != stackTrace && stackTrace.length > 0)
            {
                extra = stackTrace[0].toString();
            }
            logger.severe(THIS_CLASS + "onInit - Problème d'initialisation : " + e.toString() + " " + extra);
        }
    }

    /**
     * Interception pour les messages appellant le composant, non utilisée ici.
     * 
     */
    public void handleMessageSent(Exchange exchange, Consumes consumes, Map map)
    {
        logger.finest(THIS_CLASS + "handleMessageSent");
    }

    /**
     * Interception pour les messages qui ont été appellés par le composant, non utilisée ici.
     * 
     */
    public void handleMessageSentResponse(Exchange exchange, Consumes consumes, Map map)
    {
        logger.finest(THIS_CLASS + "handleMessageSentResponse");
    }

    /**
     * Interception pour les messages entrant dans le composant, non utilisée ici.
     * 
     */
    public void handleMessageAccept(Exchange exchange, Provides provides, Map map)
    {
        logger.finest(THIS_CLASS + "handleMessageAccept");
    }

    /**
     * Interception des messages repartant du composant. On passe ici pour traiter toutes les remontées de fautes
     * partenaires.
     * 
     */
    public void handleMessageAcceptResponse(Exchange exchange, Provides provides, Map map)
    {
        logger.finest(THIS_CLASS + "handleMessageAcceptResponse");

        // Every error, Throwable included, is logged and swallowed here, so interception never
        // breaks the response going back.
        try
        {
            WrappedExchange wrappedExchange = new WrappedExchange(exchange);
            FaultHandler faultHandler = wrappedExchange.getFaultHandler();

            // Only exchanges where this component is the provider are diagnosed. Consumer-side
            // responses pass through untouched.
            if (!wrappedExchange.isConsumer())
            {
                // A response without a fault needs nothing, so normal replies are never parsed.
                if (faultHandler.hasFault())
                {
                    // Traiter les fautes remontées par les partenaires
                    logger.finer(THIS_CLASS + "Fault détecté");
                    treatError(wrappedExchange);
                    logger.finest(THIS_CLASS + "handleMessageAcceptResponse Done");
                }
            }
            else
            {
                logger.finer(THIS_CLASS + "Skipping on consumer");
            }
        }
        catch (Exception ex)
        {
            String extra = "";
            StackTraceElement[] stackTrace = ex.getStackTrace();
            if (null != stackTrace && stackTrace.length > 0)
            {
                extra = stackTrace[0].toString();
            }
            logger.severe(THIS_CLASS + "Erreur inattendue lors du traitement : " + ex.toString() + " " + extra);
        }
        catch (Throwable ex)
        {
            logger.severe(THIS_CLASS + "Erreur FATALE lors du traitement : " + ex.toString());
        }
    }

    /**
     * Traitement de la faute remontée par le partenaire lors de l'appel par le composant.
     * 
     * @param argWrappedExchange
     *            Ensemble des informations liées à l'échange entre le client et le fournisseur de service.
     */
    private void treatError(WrappedExchange argWrappedExchange)
    {
        try
        {
            FaultHandler faultHandler = argWrappedExchange.getFaultHandler();
            Document lFault = faultHandler.getFaultAsDocument();

            ErrorManager.getInstance().diagnose(lFault, argWrappedExchange);

            // The fault is written back only after diagnose returns, so the exchange carries the
            // document as it stands after diagnosis. If any caught exception occurs, the fault is
            // not set again.
            faultHandler.setFault(lFault);
        }
        catch (MessagingException e)
        {
            logger.severe(THIS_CLASS + "treatError - Problème MessagingException : " + e.toString());
        }
        catch (NotInitialisedException e)
        {
            logger.severe(THIS_CLASS + "treatError - Problème d'initialisation : " + e.toString());
        }
        catch (BDException e)
        {
            logger.severe(THIS_CLASS + "treatError - Problème de base de données : " + e.toString());
        }
    }
}
