// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.impl;

import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** One read of an XML file: its text, its W3C DOM and the DOM elements handed out for it (one object per XML element). */
final class DomFileData {
  private final XmlFile myFile;
  private final byte[] myBytes;
  private final String myText;
  private final int[] myLineStarts;
  private final Document myDocument;
  private final Map<Class<?>, DomFileElement<?>> myFileElements = new HashMap<>();
  private final Map<List<Object>, DomElement> myElements = new HashMap<>();
  private volatile boolean myValid = true;

  DomFileData(XmlFile file, byte[] bytes, String text) {
    myFile = file;
    myBytes = bytes;
    myText = text;
    myLineStarts = XmlDocumentReader.lineStarts(text);
    myDocument = XmlDocumentReader.read(text, myLineStarts);
  }

  XmlFile getFile() { return myFile; }

  byte[] getBytes() { return myBytes; }

  String getText() { return myText; }

  int getLine(int offset) { return XmlDocumentReader.lineOf(myLineStarts, offset); }

  boolean isValid() { return myValid && myFile.isValid(); }

  void invalidate() { myValid = false; }

  @SuppressWarnings("unchecked")
  synchronized <T extends DomElement> DomFileElement<T> getFileElement(Class<T> aClass) {
    if (myDocument == null) return null;
    Element root = myDocument.getDocumentElement();
    if (root == null || !DomInvocationHandler.tagName(aClass.getSimpleName()).equals(root.getLocalName())) return null;
    return (DomFileElement<T>)myFileElements.computeIfAbsent(aClass, c -> {
      DomFileElementImpl<T> fileElement = new DomFileElementImpl<>(this);
      fileElement.setRootElement(
        aClass.cast(getElement(List.of("root", aClass), () -> new DomInvocationHandler(this, aClass, null, null, root, null, false))));
      return fileElement;
    });
  }

  /** The element for a key (parent handler, kind, name or node, interface), created once. */
  synchronized DomElement getElement(List<Object> key, Supplier<DomInvocationHandler> handler) {
    DomElement element = myElements.get(key);
    if (element == null) {
      DomInvocationHandler h = handler.get();
      element = (DomElement)Proxy.newProxyInstance(h.getType().getClassLoader(), new Class<?>[]{h.getType()}, h);
      h.setProxy(element);
      myElements.put(key, element);
    }
    return element;
  }
}
