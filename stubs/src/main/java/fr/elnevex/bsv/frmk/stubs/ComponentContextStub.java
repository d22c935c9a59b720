/*
 * Answers only the component name given to the constructor. Every other member throws
 * UnsupportedOperationException in this stub, where a JBI container's component context returns
 * endpoints, the delivery channel, loggers, MBean and naming services and install and workspace
 * roots.
 */
package fr.elnevex.bsv.frmk.stubs;

import java.util.logging.Logger;

import javax.jbi.component.ComponentContext;
import javax.jbi.management.MBeanNames;
import javax.jbi.messaging.DeliveryChannel;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * Stand-in for the context that the Petals ESB JBI container gives a component: it only answers
 * the component's name. Nothing else is called here, so every other member throws
 * UnsupportedOperationException.
 */
public class ComponentContextStub implements ComponentContext {

	private final String componentName;

	public ComponentContextStub(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentName() {
		return componentName;
	}

	public ServiceEndpoint activateEndpoint(QName serviceName, String endpointName) {
		throw new UnsupportedOperationException();
	}

	public void deactivateEndpoint(ServiceEndpoint endpoint) {
		throw new UnsupportedOperationException();
	}

	public void deregisterExternalEndpoint(ServiceEndpoint externalEndpoint) {
		throw new UnsupportedOperationException();
	}

	public DeliveryChannel getDeliveryChannel() {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint getEndpoint(QName service, String name) {
		throw new UnsupportedOperationException();
	}

	public Document getEndpointDescriptor(ServiceEndpoint endpoint) {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint[] getEndpoints(QName interfaceName) {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint[] getEndpointsForService(QName serviceName) {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint[] getExternalEndpoints(QName interfaceName) {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint[] getExternalEndpointsForService(QName serviceName) {
		throw new UnsupportedOperationException();
	}

	public String getInstallRoot() {
		throw new UnsupportedOperationException();
	}

	public Logger getLogger(String suffix, String resourceBundleName) {
		throw new UnsupportedOperationException();
	}

	public MBeanNames getMBeanNames() {
		throw new UnsupportedOperationException();
	}

	public MBeanServer getMBeanServer() {
		throw new UnsupportedOperationException();
	}

	public InitialContext getNamingContext() {
		throw new UnsupportedOperationException();
	}

	public Object getTransactionManager() {
		throw new UnsupportedOperationException();
	}

	public String getWorkspaceRoot() {
		throw new UnsupportedOperationException();
	}

	public void registerExternalEndpoint(ServiceEndpoint externalEndpoint) {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint resolveEndpointReference(DocumentFragment epr) {
		throw new UnsupportedOperationException();
	}
}
