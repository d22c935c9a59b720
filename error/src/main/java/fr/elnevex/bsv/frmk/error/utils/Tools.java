package fr.elnevex.bsv.frmk.error.utils;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Classe regroupant des méthodes utilitaires
 *
 */
public class Tools {

	/**
	 * Nom de la classe
	 */
	private static final String THIS_CLASS = "[" + Tools.class.getName() + "]";

	/**
	 * Converti un Node en String
	 * @param source
	 * @param logger
	 * @return String
	 */
	public static String nodeToString(Node source, final Logger logger) {

		// A null node gives the four-letter text "null", not a null reference.
		if (source==null)
				return "null";
	
		String resultat = null;

		TransformerFactory lTransformerFactory = TransformerFactory.newInstance();

		Source lSource = new DOMSource(source);

		StringWriter outText = new StringWriter();

		StreamResult lStreamResult = new StreamResult(outText);

		try {

			Transformer lTransformer = lTransformerFactory.newTransformer();
			
			// Without this, each fragment would start with an XML declaration and could not be
			// embedded as a property value.
			lTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			
			lTransformer.transform(lSource, lStreamResult);

			resultat = outText.toString();
			
		} catch (TransformerConfigurationException e) {
			logger.severe(THIS_CLASS + "Erreur de configuration transformeur xsl : " + e.toString());
		} catch (TransformerException e) {
			logger.severe(THIS_CLASS + "Erreur de transformation xsl : " + e.toString());
		}

		// Stays null when the transformer fails; the error is only logged.
		return resultat;

	}

	/**
	 * Recherche la presence d'un node dans un document
	 * @param argPath
	 * @param argNode
	 * @param argService
	 * @param logger
	 * @return String
	 */
	public static String findPath(String argPath, Node argNode, String argService, final Logger logger) {
		
		Node foundNode = null;
		String resultat = null;

		logger.finest(THIS_CLASS + "findPath - argPath="+argPath);

		try {
			// Preparation evauation XPath
			DOMXPath lXPath = new DOMXPath(argPath);
			
			// Only the first hit is used; extra hits just log a warning.
			List listRes = lXPath.selectNodes(argNode);
			
			if (listRes.size() > 0) {
				Object lItem = listRes.get(0);
				
				// XPath expressions yielding a string, number or boolean are not Nodes, so they
				// give null here.
				if (lItem instanceof Node) {
					foundNode = (Node) lItem;
				}
			}
			
			if (listRes.size() > 1) {
				logger.warning(THIS_CLASS + "findPath - Resultat multiples pour le xpath " + argPath + " service " + argService);
			}
		} catch (JaxenException e) {
			// An invalid expression is logged and findPath returns null, the same as no match.
			logger.severe(THIS_CLASS + "findPath - Erreur lors de la resolution XPath : " + e.toString());

		}
			
		if (null != foundNode) {
			// getTextContent joins the text of all descendants, so an element match returns its
			// flattened text.
			resultat = foundNode.getTextContent();
			
			logger.finest(THIS_CLASS + "findPath - message trouvé="+resultat);
		}
		
		return resultat;
	}

	/**
	 * Convertie une Calendar en XSD DateTime
	 * @param time
	 * @return xsd datetime : String
	 */
	public static String toXSDDateTime(Calendar time) {
		
		// A new formatter is made on each call because SimpleDateFormat is not safe to share
		// across threads. The pattern has no offset or fraction of a second. Formatting uses the
		// JVM default time zone, not the Calendar's own zone.
		SimpleDateFormat sdf = new SimpleDateFormat(ErrorGenerator.PATTERN_DATETIME_XSD);

		return sdf.format(time.getTime());
	}

	/**
	 * Ajoute un element contenant du text
	 * @param origine
	 * @param target
	 * @param newElement
	 * @param textContent
	 * @return Element XML
	 */
	public static Element addTextElement(Document origine, Element target, String newElement, String textContent) {
		Element lNewElement = origine.createElement(newElement);
	
		Text lTextContent = origine.createTextNode(textContent);
	
		lNewElement.appendChild(lTextContent);
	
		target.appendChild(lNewElement);
	
		return lNewElement;
	}

	/**
	 * Ajoute un CDATA à un element
	 * @param origine
	 * @param target
	 * @param newElement
	 * @param textContent
	 */
	public static void addCDATAElement(Document origine, Element target, String newElement, String textContent) {
		Element lNewElement = origine.createElement(newElement);
	
		CDATASection lTextContent = origine.createCDATASection(textContent);
	
		lNewElement.appendChild(lTextContent);
	
		target.appendChild(lNewElement);
	}

	/**
	 * Recherche la presence d'une chaine dans une autre chaine grace à une RegEx
	 * @param lRegEx
	 * @param messageErreur
	 * @return boolean
	 */
	public static boolean matchRegEx(String lRegEx, String messageErreur) {
		// The pattern is compiled on every call. DOTALL lets "." cross line breaks in multi-line
		// messages.
		Pattern lPattern = Pattern.compile(lRegEx, Pattern.DOTALL);
		
		Matcher lMatcher = lPattern.matcher(messageErreur);

		// matches() requires the whole message to match, not a substring. For example, "Timeout"
		// does not match "Read Timeout", but ".*Timeout.*" does.
		return lMatcher.matches();
	}

}
