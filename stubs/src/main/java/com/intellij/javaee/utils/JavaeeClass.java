// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.utils;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierListOwner;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Java EE class known under its javax name and its jakarta name. */
public final class JavaeeClass {
  private static final String JAVAX_PREFIX = "javax.";
  private static final String JAKARTA_PREFIX = "jakarta.";

  private final String myJavax;
  private final String myJakarta;

  private JavaeeClass(@NotNull String javax, @NotNull String jakarta) {
    myJavax = javax;
    myJakarta = jakarta;
  }

  /** The jakarta name is the javax name with its {@code javax.} prefix replaced by {@code jakarta.} (a name without that prefix stays as it is). */
  public static @NotNull JavaeeClass create(@NotNull String javax) {
    String jakarta = javax.startsWith(JAVAX_PREFIX) ? JAKARTA_PREFIX + javax.substring(JAVAX_PREFIX.length()) : javax;
    return new JavaeeClass(javax, jakarta);
  }

  public static @NotNull JavaeeClass create(@NotNull String javax, @NotNull String jakarta) {
    return new JavaeeClass(javax, jakarta);
  }

  public @NotNull String javax() { return myJavax; }

  public @NotNull String jakarta() { return myJakarta; }

  public @NotNull String @NotNull [] all() {
    return myJavax.equals(myJakarta) ? new String[]{myJavax} : new String[]{myJavax, myJakarta};
  }

  public @NotNull String fqn(@NotNull JavaeeType type) {
    return type == JavaeeType.JAKARTA ? myJakarta : myJavax;
  }

  /** The name present in the module's classpath: jakarta if the module sees the jakarta class, else javax. */
  public @NotNull String fqn(@Nullable Module module) {
    return fqn(JavaeeType.discover(module, this));
  }

  /** The name for the element's module; an element outside modules (a library class) decides by its resolve scope. */
  public @NotNull String fqn(@NotNull PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    return module != null ? fqn(module) : fqn(JavaeeType.discover(element, this));
  }

  /** The name resolvable from the given (requested, possibly library) class. */
  public @NotNull String fqnFromAnnotated(@NotNull PsiClass psiClass) {
    return fqn(psiClass);
  }

  public boolean isFqn(@Nullable String fqn) {
    return myJavax.equals(fqn) || myJakarta.equals(fqn);
  }

  public boolean isAnnotated(@NotNull PsiModifierListOwner owner, int flags) {
    return AnnotationUtil.isAnnotated(owner, Arrays.asList(all()), flags);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof JavaeeClass other && myJavax.equals(other.myJavax) && myJakarta.equals(other.myJakarta);
  }

  @Override
  public int hashCode() { return Objects.hash(myJavax, myJakarta); }

  @Override
  public String toString() { return myJavax + "|" + myJakarta; }
}
