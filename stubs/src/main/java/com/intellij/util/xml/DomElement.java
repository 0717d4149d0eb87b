// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

/**
 * An element of an XML file seen through a plug-in interface. The host implements the plug-in's interfaces with
 * java.lang.reflect.Proxy (see impl.DomInvocationHandler): getters name sub-tags and attributes.
 */
public interface DomElement {
  /**
   * Only isValid here; the platform's interface also has getXmlTag, getParent and more.
   */
  boolean isValid();
}
