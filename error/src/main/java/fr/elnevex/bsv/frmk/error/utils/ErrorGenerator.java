package fr.elnevex.bsv.frmk.error.utils;

import fr.elnevex.bsv.frmk.error.vo.BaseException;
import fr.elnevex.bsv.frmk.error.vo.FunctionalException;
import fr.elnevex.bsv.frmk.error.vo.ProprieteType;
import fr.elnevex.bsv.frmk.error.vo.ServiceUnavailableException;
import fr.elnevex.bsv.frmk.error.vo.TechnicalException;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Classe chargée de la mise en place dans le xml retourné en erreur des informations de l'exception retournée
 *
 */
public class ErrorGenerator {

	/**
	 * Patern de datetime XSD
	 */
	final static String PATTERN_DATETIME_XSD = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Ajoute une erreur fonctionnelle dans le detail de la Fault
	 * @param fault
	 * @param codeErreur
	 * @param messageErreur
	 * @param fe
	 * @param logger
	 */
	public static void addFunctionalError(Document fault, String codeErreur, String messageErreur, FunctionalException fe, Logger logger) {
		
		// The root must hold faultcode, faultstring and detail as direct children, because
		// replaceChild is called on the root itself.
		Element lRootElem = fault.getDocumentElement();
		
		Node lFaultDetail = lRootElem.getElementsByTagName(Constantes.FAULT_DETAIL_ELEMENT).item(0);

		// Code and string are replaced first; the old detail node is still in place for the next
		// step.
		remplacementBase(fault, codeErreur, messageErreur);
		
		// This must run before the detail is replaced, since it reads the old detail's children.
		// It must also run before the exception element is built, because that element serializes
		// getProps().
		transformeDetailProps(lFaultDetail, fe, logger);
		
		Node lNodeException = getFunctionalException(fault, fe);

		Element lNewDetail = fault.createElement(Constantes.FAULT_DETAIL_ELEMENT);
		
		lNewDetail.appendChild(lNodeException);
		
		// The whole former detail content is dropped; it survives only as properties inside the
		// new exception element.
		lRootElem.replaceChild(lNewDetail, lFaultDetail);		
	}

	/**
	 * Ajoute un erreur service indisponible dans le detail de la Fault
	 * @param fault
	 * @param codeErreur
	 * @param messageErreur
	 * @param una
	 * @param logger
	 */
	public static void addServiceUnavailableError(Document fault, String codeErreur, String messageErreur, ServiceUnavailableException una, Logger logger) {
		
		Element lRootElem = fault.getDocumentElement();
		
		Node lFaultDetail = lRootElem.getElementsByTagName(Constantes.FAULT_DETAIL_ELEMENT).item(0);

		remplacementBase(fault, codeErreur, messageErreur);
		
		transformeDetailProps(lFaultDetail, una, logger);
		
		Node lNodeException = getServiceUnavailableException(fault, una);

		Element lNewDetail = fault.createElement(Constantes.FAULT_DETAIL_ELEMENT);
		
		lNewDetail.appendChild(lNodeException);
		
		lRootElem.replaceChild(lNewDetail, lFaultDetail);		
	}

	/**
	 * Ajoute un erreur technique dans le detail de la Fault
	 * @param fault
	 * @param codeErreur
	 * @param messageErreur
	 * @param te
	 * @param logger
	 */
	public static void addTechnicalError(Document fault, String codeErreur, String messageErreur, TechnicalException te, Logger logger) {
		
		Element lRootElem = fault.getDocumentElement();
		
		Node lFaultDetail = lRootElem.getElementsByTagName(Constantes.FAULT_DETAIL_ELEMENT).item(0);

		remplacementBase(fault, codeErreur, messageErreur);
		
		// Same order as in addFunctionalError: capture the old detail before rebuilding it.
		transformeDetailProps(lFaultDetail, te, logger);
		
		Node lNodeException = getTechnicalException(fault, te);

		Element lNewDetail = fault.createElement(Constantes.FAULT_DETAIL_ELEMENT);
		
		lNewDetail.appendChild(lNodeException);
		
		lRootElem.replaceChild(lNewDetail, lFaultDetail);		
	}

	/**
	 * Convertit les elements "detail" de la Fault en proprietes
	 * @param lFaultDetail
	 * @param exception
	 * @param logger
	 */
	private static void transformeDetailProps(Node lFaultDetail, BaseException exception, Logger logger) {
		// Every child node is taken, text nodes included. A text node gets the DOM name "#text".
		// Whitespace-only children are skipped. For example, <detail><a>1</a></detail> adds the
		// property cle "a", valeur "<a>1</a>".
		NodeList lFaultDetailContent = lFaultDetail.getChildNodes();
		
		for (int i = 0; i < lFaultDetailContent.getLength(); i++) {
			Node currentNode = lFaultDetailContent.item(i);
			
			String nodeName = currentNode.getNodeName();
			String nodeContent = Tools.nodeToString(currentNode, logger);
			if (nodeContent.trim().length() > 0) {

				ArrayList<ProprieteType> listeProprietes = exception.getProps();
				
				// This appends to the exception's own list, so calling it twice on one exception
				// duplicates the properties.
				listeProprietes.add(new ProprieteType(nodeName, nodeContent));
			}
		}
		
	}

	/**
	 * Met à jour le code et le message de la Fault en détail
	 * @param fault
	 * @param codeErreur
	 * @param messageErreur
	 */
	private static void remplacementBase(Document fault, String codeErreur, String messageErreur) {
		Element lRootElem = fault.getDocumentElement();

		Node lFaultCode = lRootElem.getElementsByTagName(Constantes.FAULT_CODE).item(0);
		Node lFaultString = lRootElem.getElementsByTagName(Constantes.FAULT_STRING).item(0);

		// A null code or message leaves the existing faultcode or faultstring untouched.
		if (null != codeErreur) {
			Element newCode = fault.createElement(Constantes.FAULT_CODE);
			Text lTextCode = fault.createTextNode(codeErreur);
			newCode.appendChild(lTextCode);
			lRootElem.replaceChild(newCode, lFaultCode);
		}

		if (null != messageErreur) {
			Element newString = fault.createElement(Constantes.FAULT_STRING);
			Text lTextString = fault.createTextNode(messageErreur);
			newString.appendChild(lTextString);
			lRootElem.replaceChild(newString, lFaultString);
		}
	}

	/**
	 * Fabrique un element de type ErreurTechnique complet
	 * @param origine
	 * @param exception
	 * @return Element XML
	 */
	private static Element getTechnicalException(Document origine, TechnicalException exception) {
		Element lEltException = origine.createElement(Constantes.ELEMENT_VEO_EXCEPTION_TECHNIQUE);
	
		addBaseExceptionContent(origine, lEltException, exception);

		return lEltException;
	}

	/**
	 * Fabrique un element de type ErreurFonctionnelle complet
	 * @param origine
	 * @param exception
	 * @return Element XML
	 */
	private static Element getFunctionalException(Document origine, FunctionalException exception) {
		Element lEltException = origine.createElement(Constantes.ELEMENT_VEO_EXCEPTION_FONCTIONELLE);
	
		addBaseExceptionContent(origine, lEltException, exception);

		return lEltException;
	}

	/**
	 * Fabrique un element de type ServiceIndisponible complet
	 * @param origine
	 * @param exception
	 * @return Element XML
	 */
	private static Element getServiceUnavailableException(Document origine, ServiceUnavailableException exception) {
		Element lEltException = origine.createElement(Constantes.ELEMENT_VEO_EXCEPTION_INDISPO);
	
		addBaseExceptionContent(origine, lEltException, exception);

		return lEltException;
	}

	/**
	 * Ajoute des proprietes génériques à un element d'exception
	 * @param origine
	 * @param target
	 * @param exception
	 */
	private static void addBaseExceptionContent(Document origine, Element target, BaseException exception) {
		
		// The correlation ID is the only field written without a null check.
		Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_CORRELATION_ID, exception.getCorrelationID());
	
		if (null != exception.getCode()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_CODE, exception.getCode());
		}

		if (null != exception.getMessage()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_MESSAGE, exception.getMessage());
		}

		if (null != exception.getTime()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_TIME, Tools.toXSDDateTime(exception.getTime()));
		}

		if (null != exception.getService()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_SERVICE, exception.getService());
		}

		if (null != exception.getComponent()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_COMPONENT, exception.getComponent());
		}

		if (null != exception.getInitialCode()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_INIT_CODE, exception.getInitialCode());
		}

		if (null != exception.getInitialMessage()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_INIT_MESSAGE, exception.getInitialMessage());
		}

		if (null != exception.getInitialStackTrace()) {
			Tools.addTextElement(origine, target, Constantes.ELEMENT_VEO_INIT_STACK_TRACE, exception.getInitialStackTrace());
		}

		// Creation de l'element de proprieté
		Element lEltProps = origine.createElement(Constantes.ELEMENT_VEO_PROPS);
		
		// Ajout des proprietés
		ArrayList<ProprieteType> listeProprietes = exception.getProps();
		
		for (ProprieteType currentProp : listeProprietes) {
			Element lEltProp = origine.createElement(Constantes.ELEMENT_VEO_PROPERTY);
			
			Tools.addTextElement(origine, lEltProp, Constantes.ELEMENT_VEO_PROP_CLE, currentProp.getCle());
			// The value is serialized XML markup, so it goes in CDATA rather than as escaped text.
			Tools.addCDATAElement(origine, lEltProp, Constantes.ELEMENT_VEO_PROP_VALEUR, currentProp.getValeur());
			
			lEltProps.appendChild(lEltProp);
		}
		
		target.appendChild(lEltProps);
		
	}
}
