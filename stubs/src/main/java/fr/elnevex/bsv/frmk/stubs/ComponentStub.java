/*
 * Builds a component whose only working member is getContext, which returns a ComponentContextStub
 * made from the constructor's name. Every other member, the lifecycle calls included, throws
 * UnsupportedOperationException in this stub, where a real component gives its channel, logger,
 * interceptors and lifecycle.
 */
package fr.elnevex.bsv.frmk.stubs;

import java.util.Map;
import java.util.logging.Logger;

import javax.jbi.component.ComponentContext;
import javax.jbi.component.ComponentLifeCycle;
import javax.jbi.component.ServiceUnitManager;
import javax.jbi.messaging.DeliveryChannel;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.management.ObjectName;

import org.ow2.petals.component.framework.api.Component;
import org.ow2.petals.component.framework.api.Interceptor;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * Stand-in for the Petals ESB component that loads the interceptor: it only gives its context.
 * Nothing else is called here, so every other member throws UnsupportedOperationException.
 */
public class ComponentStub implements Component {

	private final ComponentContext context;

	public ComponentStub(String componentName) {
		this.context = new ComponentContextStub(componentName);
	}

	public ComponentContext getContext() {
		return context;
	}

	public DeliveryChannel getChannel() {
		throw new UnsupportedOperationException();
	}

	public Logger getLogger() {
		throw new UnsupportedOperationException();
	}

	public Map<String, Interceptor> getInterceptors() {
		throw new UnsupportedOperationException();
	}

	public Interceptor getInterceptor(String name) {
		throw new UnsupportedOperationException();
	}

	public ComponentLifeCycle getLifeCycle() {
		throw new UnsupportedOperationException();
	}

	public Document getServiceDescription(ServiceEndpoint endpoint) {
		throw new UnsupportedOperationException();
	}

	public ServiceUnitManager getServiceUnitManager() {
		throw new UnsupportedOperationException();
	}

	public boolean isExchangeWithConsumerOkay(ServiceEndpoint endpoint, MessageExchange exchange) {
		throw new UnsupportedOperationException();
	}

	public boolean isExchangeWithProviderOkay(ServiceEndpoint endpoint, MessageExchange exchange) {
		throw new UnsupportedOperationException();
	}

	public ServiceEndpoint resolveEndpointReference(DocumentFragment epr) {
		throw new UnsupportedOperationException();
	}

	public ObjectName getExtensionMBeanName() {
		throw new UnsupportedOperationException();
	}

	public void init(ComponentContext context) {
		throw new UnsupportedOperationException();
	}

	public void shutDown() {
		throw new UnsupportedOperationException();
	}

	public void start() {
		throw new UnsupportedOperationException();
	}

	public void stop() {
		throw new UnsupportedOperationException();
	}
}
