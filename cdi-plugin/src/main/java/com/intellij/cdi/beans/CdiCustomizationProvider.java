package com.intellij.cdi.beans;

import com.intellij.cdi.model.xml.BeanDiscoveryMode;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * The CDI rules of a framework flavour (extension point {@code com.intellij.cdi.customizationProvider}); the first provider
 * installed in a module applies to it, see {@link CdiCustomizationManager#getCustomization(Module)}.
 */
public interface CdiCustomizationProvider {

  /**
   * Whether the framework flavour is present in the module.
   */
  boolean isInstalled(@NotNull Module module);

  /**
   * Whether methods annotated with a scope ({@code @ApplicationScoped}, {@code @SessionScoped}, {@code @RequestScoped},
   * {@code @Singleton}) are producers without {@code @Produces}.
   */
  boolean isImplicitProducesEnabled();

  /**
   * Whether a field or parameter with a qualifier but without {@code @Inject} is an injection point.
   */
  boolean isInjectByQualifierEnabled();

  /**
   * Whether the single constructor of a bean without an {@code @Inject} constructor is injected.
   */
  boolean isImplicitInjectionToConstructorEnabled();

  /**
   * Whether alternatives must be selected in beans.xml; if not, they are chosen by {@code @Priority}.
   */
  boolean isAlternativeRequiresBeansXml();

  /**
   * The bean discovery mode when beans.xml says nothing.
   */
  @NotNull
  BeanDiscoveryMode getDefaultBeanDiscoveryMode();

  /**
   * The access modifier of generated injected fields.
   */
  @NotNull
  JvmModifier getFieldInjectionAccessModifier();

  /**
   * Whether beans of unproxyable types may be injected into normal-scoped injection points.
   */
  boolean isUnproxyableBeanInjectionSupported();
}
