/*
 * Keeps one exchange in memory: role and pattern fixed at construction, status starting as ACTIVE,
 * a random UUID as id, and named messages, properties, error and fault held in plain fields and
 * hash maps.
 */
package fr.elnevex.bsv.frmk.stubs;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

/**
 * Stand-in for the message exchange that the Petals ESB JBI container hands to a component: an
 * in-memory exchange with its role, pattern, status, addressing, properties, error, fault and
 * named messages ("in", "out").
 */
public class MessageExchangeStub implements MessageExchange {

	public static final URI IN_ONLY = URI.create("http://www.w3.org/2004/08/wsdl/in-only");
	public static final URI ROBUST_IN_ONLY = URI.create("http://www.w3.org/2004/08/wsdl/robust-in-only");
	public static final URI IN_OPTIONAL_OUT = URI.create("http://www.w3.org/2004/08/wsdl/in-opt-out");
	public static final URI IN_OUT = URI.create("http://www.w3.org/2004/08/wsdl/in-out");

	private final String exchangeId = UUID.randomUUID().toString();
	private final Role role;
	private final URI pattern;
	private ExchangeStatus status = ExchangeStatus.ACTIVE;
	private QName service;
	private QName interfaceName;
	private QName operation;
	private ServiceEndpoint endpoint;
	private Exception error;
	private Fault fault;
	private final Map<String, NormalizedMessage> messages = new HashMap<String, NormalizedMessage>();
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public MessageExchangeStub(Role role, URI pattern) {
		this.role = role;
		this.pattern = pattern;
	}

	public Fault createFault() {
		return new NormalizedMessageStub();
	}

	public NormalizedMessage createMessage() {
		return new NormalizedMessageStub();
	}

	public ServiceEndpoint getEndpoint() {
		return endpoint;
	}

	public Exception getError() {
		return error;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public Fault getFault() {
		return fault;
	}

	public QName getInterfaceName() {
		return interfaceName;
	}

	public NormalizedMessage getMessage(String name) {
		return messages.get(name);
	}

	public QName getOperation() {
		return operation;
	}

	public URI getPattern() {
		return pattern;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Set<String> getPropertyNames() {
		return properties.keySet();
	}

	public Role getRole() {
		return role;
	}

	public QName getService() {
		return service;
	}

	public ExchangeStatus getStatus() {
		return status;
	}

	public boolean isTransacted() {
		return properties.get(JTA_TRANSACTION_PROPERTY_NAME) != null;
	}

	public void setEndpoint(ServiceEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public void setFault(Fault fault) {
		this.fault = fault;
	}

	public void setInterfaceName(QName interfaceName) {
		this.interfaceName = interfaceName;
	}

	/**
	 * Stores a message under any name for any pattern and never throws, unlike a JBI container's
	 * exchange, which rejects with MessagingException a name that the pattern does not allow.
	 */
	public void setMessage(NormalizedMessage message, String name) {
		messages.put(name, message);
	}

	public void setOperation(QName operation) {
		this.operation = operation;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setService(QName service) {
		this.service = service;
	}

	public void setStatus(ExchangeStatus status) {
		this.status = status;
	}
}
