// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

/** A tag (or attribute) whose text is a value, converted to {@code T} by the getter's converter. */
public interface GenericDomValue<T> extends DomElement {
  /** The converted value; null if the XML is missing or the text does not convert. */
  T getValue();

  /** The trimmed text; null if the XML is missing. */
  String getStringValue();

  /** The text as written; null if the XML is missing. */
  String getRawText();
}
