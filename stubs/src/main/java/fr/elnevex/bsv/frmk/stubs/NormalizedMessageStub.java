/*
 * Keeps a message's content, properties, attachments and security subject in memory, and one class
 * serves as both normal message and fault.
 */
package fr.elnevex.bsv.frmk.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jbi.messaging.Fault;
import javax.security.auth.Subject;
import javax.xml.transform.Source;

/**
 * Stand-in for a message of the Petals ESB JBI container, normal or fault: its content, properties,
 * attachments and security subject, held in memory.
 */
public class NormalizedMessageStub implements Fault {

	private Source content;
	private Subject securitySubject;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final Map<String, DataHandler> attachments = new HashMap<String, DataHandler>();

	public void addAttachment(String id, DataHandler content) {
		attachments.put(id, content);
	}

	public DataHandler getAttachment(String id) {
		return attachments.get(id);
	}

	public Set<String> getAttachmentNames() {
		return attachments.keySet();
	}

	public void removeAttachment(String id) {
		attachments.remove(id);
	}

	public Source getContent() {
		return content;
	}

	public void setContent(Source content) {
		this.content = content;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Set<String> getPropertyNames() {
		return properties.keySet();
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Subject getSecuritySubject() {
		return securitySubject;
	}

	public void setSecuritySubject(Subject subject) {
		this.securitySubject = subject;
	}
}
