// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

public interface GenericAttributeValue<T> extends GenericDomValue<T> {
}
