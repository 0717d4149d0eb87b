package com.intellij.cdi.dependencies.nodes;

import com.intellij.psi.PsiModifierListOwner;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the bean dependencies graph: a class or a bean, identified by its class or member.
 */
public interface CdiNode {
  /**
   * May be null, so callers must not rely on a label.
   */
  @Nullable
  String getName();

  /**
   * Always present, unlike the name and icon.
   */
  @NotNull
  PsiModifierListOwner getIdentifyingElement();

  @Nullable
  Icon getIcon();
}
