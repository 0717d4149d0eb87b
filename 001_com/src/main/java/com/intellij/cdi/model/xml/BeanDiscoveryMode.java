package com.intellij.cdi.model.xml;

/**
 * Values of the {@code bean-discovery-mode} attribute of {@code <beans>} (written in lower case).
 */
public enum BeanDiscoveryMode {
  ALL,
  ANNOTATED,
  NONE
}
