// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads XML text into a namespace-aware W3C DOM with the JDK's SAX parser, keeping for every element the offsets of
 * its start tag and of its end in the text (user data {@link #START}, {@link #START_TAG_END}, {@link #END}).
 * No DTD or schema is loaded.
 */
final class XmlDocumentReader {
  static final String START = "dom.start";
  static final String START_TAG_END = "dom.startTagEnd";
  static final String END = "dom.end";

  private XmlDocumentReader() {
  }

  /** The document, or null when the text is not well-formed XML. */
  static Document read(String text, int[] lineStarts) {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      try {
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (Exception ignored) {
      }
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      XMLReader reader = factory.newSAXParser().getXMLReader();
      Builder builder = new Builder(document, text, lineStarts);
      reader.setContentHandler(builder);
      reader.setErrorHandler(builder);
      reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      reader.parse(new InputSource(new StringReader(text)));
      return document;
    }
    catch (SAXException | IOException e) {
      return null;
    }
    catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Offsets at which the lines of the text start (line breaks: \n, \r\n, \r). */
  static int[] lineStarts(String text) {
    int[] starts = new int[16];
    int count = 0;
    starts[count++] = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n')) {
        if (count == starts.length) starts = java.util.Arrays.copyOf(starts, count * 2);
        starts[count++] = i + 1;
      }
    }
    return java.util.Arrays.copyOf(starts, count);
  }

  /** The 1-based line of an offset. */
  static int lineOf(int[] lineStarts, int offset) {
    int index = java.util.Arrays.binarySearch(lineStarts, offset);
    return (index >= 0 ? index : -index - 2) + 1;
  }

  private static final class Builder extends DefaultHandler {
    private final Document myDocument;
    private final String myText;
    private final int[] myLineStarts;
    private final Deque<Node> myStack = new ArrayDeque<>();
    private final StringBuilder myChars = new StringBuilder();
    private Locator myLocator;

    Builder(Document document, String text, int[] lineStarts) {
      myDocument = document;
      myText = text;
      myLineStarts = lineStarts;
      myStack.push(document);
    }

    @Override
    public void setDocumentLocator(Locator locator) { myLocator = locator; }

    /** The offset just after the text of the current event. */
    private int offset() {
      if (myLocator == null) return -1;
      int line = myLocator.getLineNumber();
      int column = myLocator.getColumnNumber();
      if (line < 1 || line > myLineStarts.length || column < 1) return -1;
      return Math.min(myLineStarts[line - 1] + column - 1, myText.length());
    }

    private void flushText() {
      if (myChars.length() > 0) {
        if (myStack.peek() instanceof Element) myStack.peek().appendChild(myDocument.createTextNode(myChars.toString()));
        myChars.setLength(0);
      }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      flushText();
      Element element = myDocument.createElementNS(uri == null || uri.isEmpty() ? null : uri, qName);
      for (int i = 0; i < attributes.getLength(); i++) {
        String attributeUri = attributes.getURI(i);
        element.setAttributeNS(attributeUri == null || attributeUri.isEmpty() ? null : attributeUri, attributes.getQName(i),
                               attributes.getValue(i));
      }
      int startTagEnd = offset();
      int start = startTagEnd > 0 ? myText.lastIndexOf('<', startTagEnd - 1) : -1;
      element.setUserData(START, start, null);
      element.setUserData(START_TAG_END, startTagEnd, null);
      myStack.peek().appendChild(element);
      myStack.push(element);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      flushText();
      Node element = myStack.pop();
      element.setUserData(END, offset(), null);
    }

    @Override
    public void characters(char[] ch, int start, int length) { myChars.append(ch, start, length); }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) { myChars.append(ch, start, length); }

    @Override
    public void fatalError(org.xml.sax.SAXParseException e) throws SAXException { throw e; }

    @Override
    public void error(org.xml.sax.SAXParseException e) {
    }

    @Override
    public void warning(org.xml.sax.SAXParseException e) {
    }
  }
}
