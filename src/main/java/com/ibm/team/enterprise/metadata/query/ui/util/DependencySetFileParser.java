/*
 * Reads an XML document with SAX and returns, in document order, the text of the uuid element
 * inside each file element. startElement, characters and endElement share fileId, chars and inUuid
 * as state. Each parse call replaces the result list, so one instance handles only one parse at a
 * time.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DependencySetFileParser extends DefaultHandler {

	private XMLReader fParser;

	private List<String> fDependencyFiles;

	private String fileId;

	private StringBuilder chars;
	private boolean inUuid = false;

	public DependencySetFileParser() throws SAXException {
		this.fParser = XMLReaderFactory.createXMLReader();
		fParser.setContentHandler(this);
		fParser.setDTDHandler(this);
		fParser.setEntityResolver(this);
		fParser.setErrorHandler(this);
	}

	public List<String> parse(InputStream is) throws SAXException, IOException {
		fDependencyFiles = new ArrayList<String>();
		fParser.parse(new InputSource(is));
		return fDependencyFiles;
	}

	public List<String> parse(String inputString) throws SAXException, IOException {
		// getBytes() encodes with the platform default charset.
		return parse(new ByteArrayInputStream(inputString.getBytes()));
	}

	/**
	 * External entities are never resolved; each one is replaced by empty content.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		return new InputSource(new StringReader("")); //$NON-NLS-1$
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("file")) {
			fileId = "";
		} else if (localName.equals("uuid")) {
			inUuid = true;
			chars = new StringBuilder();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("file")) {
			fDependencyFiles.add(fileId);
		} else if (localName.equals("uuid")) {
			fileId = chars.toString();
			inUuid = false;
		} 
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (inUuid) {
			// SAX may deliver one text node in several chunks, so each chunk is appended and the
			// text is read only at the closing uuid tag.
			chars.append(new String(ch, start, length));
		}
	}
}
