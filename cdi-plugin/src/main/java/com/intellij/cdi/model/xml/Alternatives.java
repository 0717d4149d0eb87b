package com.intellij.cdi.model.xml;

import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * {@code <alternatives>}: the enabled alternative classes and stereotypes.
 */
public interface Alternatives extends DomElement {

  /**
   * {@code <class>} tags.
   */
  @NotNull
  List<AlternativeClass> getClasses();

  /**
   * {@code <stereotype>} tags.
   */
  @NotNull
  List<StereotypeClass> getStereotypes();
}
