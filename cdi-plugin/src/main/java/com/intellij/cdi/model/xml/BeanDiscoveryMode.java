package com.intellij.cdi.model.xml;

import com.intellij.util.xml.NamedEnum;

/**
 * Values of the {@code bean-discovery-mode} attribute of {@code <beans>} (written in lower case).
 */
public enum BeanDiscoveryMode implements NamedEnum {
  ALL("all"),
  ANNOTATED("annotated"),
  NONE("none");

  /**
   * myValue, not the constant name, is the text matched against the XML attribute.
   */
  private final String myValue;

  BeanDiscoveryMode(String value) {
    myValue = value;
  }

  @Override
  public String getValue() {
    return myValue;
  }
}
