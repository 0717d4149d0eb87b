package com.intellij.cdi.model.xml;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The root {@code <beans>} of a beans.xml.
 */
public interface Beans extends DomElement {

  /**
   * These lists are never null and are empty when the tag is absent.
   */
  @NotNull
  List<Alternatives> getAlternativeses();

  @NotNull
  List<Decorators> getDecoratorses();

  @NotNull
  List<Interceptors> getInterceptorses();

  @NotNull
  List<Scan> getScans();

  /**
   * Attribute {@code bean-discovery-mode}: {@code all}, {@code annotated} or {@code none}.
   */
  @NotNull
  GenericAttributeValue<BeanDiscoveryMode> getBeanDiscoveryMode();

  /**
   * Attribute version, kept as plain text.
   */
  @NotNull
  GenericAttributeValue<String> getVersion();
}
