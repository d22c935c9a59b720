package com.fenlalin.veolia.cdk.helpers;

import java.lang.ref.WeakReference;
import java.util.Set;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.ow2.petals.component.framework.api.message.Exchange;

/**
 * The wrapper of the Message Exchange.
 */
public class WrappedExchange {
    /**
     * Held weakly so this wrapper never keeps the exchange alive; once the exchange is collected,
     * every accessor that goes through getExchange() throws MessagingException.
     */
    private final WeakReference<Exchange> exchangeReference;

    private final ErrorHandler            errorHandler;

    private final FaultHandler            faultHandler;

    private final InMessageHandler        inMessageHandler;

    private final OutMessageHandler       outMessageHandler;

    /**
     * Default private constructor
     */
    private WrappedExchange() {
        throw new UnsupportedOperationException( "This constructor should't be used" );

    }

    /**
     * The default constructor
     * 
     * @param exchange
     *            the owner
     */
    public WrappedExchange( final Exchange exchange ) throws MessagingException {
        // The reference is assigned before the handlers are built, so if a handler reads the
        // exchange through this wrapper while being constructed, it already finds it.
        this.exchangeReference = new WeakReference<Exchange>( exchange );
        // Each handler receives this wrapper before its constructor has finished, so the handler
        // fields are still unset while the handlers are being created.
        this.errorHandler = new ErrorHandler( this );
        this.faultHandler = new FaultHandler( this );
        this.inMessageHandler = new InMessageHandler( this );
        this.outMessageHandler = new OutMessageHandler( this );
    }

    /**
     * Return the weak referenced Exchange
     * 
     * @throws MessagingException
     *             if the exchange is no longer referenced
     */
    public Exchange getExchange() throws MessagingException {
        // Fetched once into a local so that the null check and the returned value see the same
        // referent; a second get() could return null after the check.
        final Exchange exchange = this.exchangeReference.get();

        if ( exchange == null ) {
            throw new MessagingException( "[Interception Processing ERROR] Can't retrieve exchange from reference" );
        }

        return exchange;
    }

    /**
     * Public accessor to the Error Handler
     */
    public ErrorHandler getErrorHandler() throws MessagingException {
        if ( this.errorHandler == null ) {
            throw new MessagingException( "[Interception Processing ERROR] Can't retrieve ErrorHandler" );
        }
        return this.errorHandler;
    }

    /**
     * Public accessor to the Fault Handler
     */
    public FaultHandler getFaultHandler() throws MessagingException {
        if ( this.faultHandler == null ) {
            throw new MessagingException( "[Interception Processing ERROR] Can't retrieve FaultHandler" );
        }
        return this.faultHandler;
    }

    /**
     * Public accessor to the InMessage Handler
     */
    public InMessageHandler getInMessageHandler() throws MessagingException {
        if ( this.inMessageHandler == null ) {
            throw new MessagingException( "[Interception Processing ERROR] Can't retrieve InMessageHandler" );
        }

        return this.inMessageHandler;
    }

    /**
     * Public accessor to the OutMessage Handler
     */
    public OutMessageHandler getOutMessageHandler() throws MessagingException {
        if ( this.outMessageHandler == null ) {
            throw new MessagingException( "[Interception Processing ERROR] Can't retrieve OutMessageHandler" );
        }
        return this.outMessageHandler;
    }

    /**
     * Public accessor to the Exchange ID
     * 
     * @throws MessagingException
     */
    public String getExchangeId() throws MessagingException {
        return this.getExchange().getExchangeId();
    }

    /**
     * Public accessor to the Correlation ID
     * 
     * @return the correlation ID, or null if absent or not a String
     */
    public String getCorrelationId() throws MessagingException {
        // Reads the same exchange property table as getProperty(), so a value set through
        // setProperty() under this name is returned here.
        final Object correlationIdCandidate = this.getProperty( "org.ow2.petals.propagate.correlation" );
        // Any non-String value yields null rather than a ClassCastException.
        if ( correlationIdCandidate != null && correlationIdCandidate instanceof String ) {
            return (String) correlationIdCandidate;
        }
        return null;
    }

    /**
     * Public accessor to the interface
     * 
     * @throws MessagingException
     */
    public QName getInterface() throws MessagingException {
        return this.getExchange().getInterfaceName();
    }

    /**
     * Public accessor to the service
     * 
     * @throws MessagingException
     */
    public QName getService() throws MessagingException {
        return this.getExchange().getService();
    }

    /**
     * Public accessor to the endpoint
     * 
     * @throws MessagingException
     */
    public ServiceEndpoint getEndpoint() throws MessagingException {
        return this.getExchange().getEndpoint();
    }

    /**
     * Public accessor to the endpoint name
     * 
     * @throws MessagingException
     */
    public String getEndpointName() throws MessagingException {
        return this.getExchange().getEndpointName();
    }

    /**
     * Public accessor to the operation
     * 
     * @throws MessagingException
     */
    public QName getOperation() throws MessagingException {
        return this.getExchange().getOperation();
    }

    /**
     * Public accessor to the operation name
     * 
     * @throws MessagingException
     */
    public String getOperationName() throws MessagingException {
        return this.getExchange().getOperationName();
    }

    /**
     * Accessor to the MEP
     * 
     * @throws MessagingException
     */
    public boolean isInOnly() throws MessagingException {
        return this.getExchange().isInOnlyPattern();
    }

    /**
     * Accessor to the MEP
     * 
     * @throws MessagingException
     */
    public boolean isRobustInOnly() throws MessagingException {
        return this.getExchange().isRobustInOnlyPattern();
    }

    /**
     * Accessor to the MEP
     * 
     * @throws MessagingException
     */
    public boolean isInOptionalOut() throws MessagingException {
        return this.getExchange().isInOptionalOutPattern();
    }

    /**
     * Accessor to the MEP
     * 
     * @throws MessagingException
     */
    public boolean isInOut() throws MessagingException {
        return this.getExchange().isInOutPattern();
    }

    /**
     * Accessor to the MEP
     * 
     * @throws MessagingException
     */
    public boolean hasValidMEP() throws MessagingException {

        // Fetched once so all four pattern checks run against the same exchange instance.
        final Exchange exchange = this.getExchange();

        if ( exchange.isInOnlyPattern() ) {
            return true;
        }

        if ( exchange.isRobustInOnlyPattern() ) {
            return true;
        }

        if ( exchange.isInOptionalOutPattern() ) {
            return true;
        }

        if ( exchange.isInOutPattern() ) {
            return true;
        }

        // Any pattern other than these four, including a custom one, counts as invalid.
        return false;
    }

    /**
     * Accessor to the status
     * 
     * @throws MessagingException
     */
    public boolean isDone() throws MessagingException {
        return this.getExchange().isDoneStatus();
    }

    /**
     * Accessor to the status
     * 
     * @throws MessagingException
     */
    public boolean isError() throws MessagingException {
        return this.getExchange().isErrorStatus();
    }

    /**
     * Accessor to the status
     * 
     * @throws MessagingException
     */
    public boolean isActive() throws MessagingException {
        return this.getExchange().isActiveStatus();
    }

    /**
     * Accessor to the role
     * 
     * @throws MessagingException
     */
    public boolean isConsumer() throws MessagingException {
        return this.getExchange().isConsumerRole();
    }

    /**
     * Accessor to the role
     * 
     * @throws MessagingException
     */
    public boolean isProvider() throws MessagingException {
        return this.getExchange().isProviderRole();
    }

    /**
     * Accessor to the role
     * 
     * @throws MessagingException
     */
    public boolean hasValidRole() throws MessagingException {

        final Exchange exchange = this.getExchange();
        // Compared with equals() on the constants, so only the two standard roles are accepted.
        final MessageExchange.Role exchangeRole = exchange.getRole();

        if ( exchangeRole.equals( MessageExchange.Role.CONSUMER ) ) {
            return true;
        }

        if ( exchangeRole.equals( MessageExchange.Role.PROVIDER ) ) {
            return true;
        }

        // Any role other than consumer or provider counts as invalid.
        return false;
    }

    /**
     * @throws MessagingException
     */
    public boolean hasFault() throws MessagingException {
        // Reports presence only; the content of the fault is not inspected.
        if ( this.getExchange().getFault() == null ) {
            return false;
        }

        return true;
    }

    /**
     * @throws MessagingException
     */
    public boolean hasError() throws MessagingException {
        if ( this.getExchange().getError() == null ) {
            return false;
        }

        return true;
    }

    /**
     * @throws MessagingException
     */
    public boolean hasInMessage() throws MessagingException {
        if ( this.getExchange().getInMessage() == null ) {
            return false;
        }

        return true;
    }

    /**
     * @throws MessagingException
     */
    public boolean hasOutMessage() throws MessagingException {
        if ( this.getExchange().getOutMessage() == null ) {
            return false;
        }

        return true;
    }

    public Set<?> getMessagePropertyNames() throws MessagingException {
        // Returns whatever set the exchange gives; callers should not assume it is a copy.
        return this.getExchange().getPropertyNames();
    }

    public Object getProperty( final String name ) throws MessagingException {
        return this.getExchange().getProperty( name );
    }

    public void setProperty( final String name, final Object value ) throws MessagingException {
        // Writes straight through to the exchange, so the value is visible to every holder of that
        // exchange, not just this wrapper.
        this.getExchange().setProperty( name, value );
    }

    public boolean isTransacted() throws MessagingException {
        return this.getExchange().isTransacted();
    }

    /**
     * Always true for the moment
     * 
     * @throws MessagingException
     */
    public boolean isProcessable() throws MessagingException {

        // Never touches the exchange, so this returns true even after the exchange has been
        // collected.
        return true;
    }

}
