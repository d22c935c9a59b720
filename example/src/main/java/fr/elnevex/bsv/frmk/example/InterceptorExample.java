package fr.elnevex.bsv.frmk.example;

import com.fenlalin.veolia.cdk.helpers.WrappedExchange;

import fr.elnevex.bsv.frmk.error.ErrorInterceptor;
import fr.elnevex.bsv.frmk.error.threading.DiagnostiqueLoader;
import fr.elnevex.bsv.frmk.error.threading.DiagnostiqueSpecifiqueLoader;
import fr.elnevex.bsv.frmk.stubs.ComponentStub;
import fr.elnevex.bsv.frmk.stubs.MessageExchangeStub;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.ow2.petals.component.framework.api.message.Exchange;
import org.ow2.petals.component.framework.message.ExchangeImpl;
import org.ow2.petals.component.framework.util.UtilFactory;

/**
 * Fait la part du composant Petals qui porte l'intercepteur : l'initialise, puis lui passe la
 * réponse d'un fournisseur portant une faute, et affiche la faute telle qu'elle repart.
 * 
 * Arguments : service ({namespace}nom), fichier XML de la faute, nom du composant (facultatif).
 */
public class InterceptorExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("Usage: InterceptorExample <{namespace}service> <fault.xml> [component name]");
            System.exit(2);
        }
        String nomComposant = args.length > 2 ? args[2] : "petals-bc-soap";
        Logger logger = Logger.getLogger(ErrorInterceptor.class.getName());

        ErrorInterceptor interceptor = new ErrorInterceptor();
        interceptor.init(new ComponentStub(nomComposant), "ErrorInterceptor", true, new HashMap<String, String>(), logger);

        // The component answers only once the diagnostic tables are loaded.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread instanceof DiagnostiqueLoader || thread instanceof DiagnostiqueSpecifiqueLoader)
            {
                thread.join();
            }
        }

        MessageExchangeStub jbiExchange = new MessageExchangeStub(MessageExchange.Role.PROVIDER, MessageExchangeStub.IN_OUT);
        jbiExchange.setService(QName.valueOf(args[0]));
        jbiExchange.setProperty("org.ow2.petals.propagate.correlation", UtilFactory.getIdUtil().createId());
        Fault fault = jbiExchange.createFault();
        fault.setContent(new StreamSource(new FileInputStream(args[1])));
        jbiExchange.setFault(fault);

        Exchange exchange = new ExchangeImpl(jbiExchange);
        interceptor.handleMessageAcceptResponse(exchange, null, new HashMap<String, String>());

        // The fault handler holds the wrapper weakly: keep it in a local while the handler works.
        WrappedExchange wrappedExchange = new WrappedExchange(exchange);
        System.out.println(wrappedExchange.getFaultHandler().getFaultAsString());
    }
}
