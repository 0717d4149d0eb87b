package com.intellij.cdi.model.xml;

import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * {@code <interceptors>}: the enabled interceptor classes.
 */
public interface Interceptors extends DomElement {

  /**
   * {@code <class>} tags.
   */
  @NotNull
  List<InterceptorClass> getClasses();
}
