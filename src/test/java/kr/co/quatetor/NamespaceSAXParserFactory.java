/*
 * Wraps the JDK's default SAX factory with namespace awareness switched on and forwards parser
 * creation and feature get/set to it.
 */
package kr.co.quatetor;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser: like Android's, it reports local names (namespace processing on).
 * Named by -Djavax.xml.parsers.SAXParserFactory in the Robolectric runs.
 */
public class NamespaceSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance skips the system-property lookup, so the property naming this class
	 * cannot make it create itself again.
	 */
	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	public NamespaceSAXParserFactory() {
		// Set once here so every parser has it; settings made through this wrapper's own inherited
		// setters, such as setValidating, stay on the wrapper, and only features reach the
		// delegate.
		delegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return delegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
