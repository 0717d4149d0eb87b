package com.intellij.cdi.model.xml;

import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * {@code <decorators>}: the enabled decorator classes.
 */
public interface Decorators extends DomElement {

  /**
   * {@code <class>} tags.
   */
  @NotNull
  List<DecoratorClass> getClasses();
}
