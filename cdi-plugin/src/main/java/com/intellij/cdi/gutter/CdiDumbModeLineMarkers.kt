/*
 * Builds fixed lists of unqualified annotation names from javax and jakarta qualified names, so
 * annotations can be matched by simple name alone.
 */
package com.intellij.cdi.gutter

import com.intellij.openapi.util.text.StringUtil

internal object CdiDumbModeLineMarkers {

  /**
   * Both inputs shorten to Inject, so this list holds that name twice, in argument order.
   */
  @JvmField
  val INJECT_SHORT_NAMES: List<String> = getShortNames(
    "javax.inject.Inject",
    "jakarta.inject.Inject")

  @JvmField
  val NON_INJECTABLE_SHORT_NAMES: List<String> = getShortNames(
    "javax.ws.rs.Path",
    "jakarta.ws.rs.Path")

  /**
   * Each annotation is listed once per namespace, so every short name, such as RequestScoped,
   * occurs twice.
   */
  @JvmField
  val BEAN_DECLARATION_SHORT_NAMES: List<String> = getShortNames(
    "javax.enterprise.context.ApplicationScoped",
    "jakarta.enterprise.context.ApplicationScoped",
    "javax.enterprise.context.ConversationScoped",
    "jakarta.enterprise.context.ConversationScoped",
    "javax.enterprise.context.RequestScoped",
    "jakarta.enterprise.context.RequestScoped",
    "javax.enterprise.context.SessionScoped",
    "jakarta.enterprise.context.SessionScoped",
    "javax.decorator.Decorator",
    "jakarta.decorator.Decorator",
    "javax.enterprise.inject.Model",
    "jakarta.enterprise.inject.Model",
    "javax.enterprise.context.Dependent",
    "jakarta.enterprise.context.Dependent",
    "javax.inject.Singleton",
    "jakarta.inject.Singleton",
    "javax.inject.Named",
    "jakarta.inject.Named")

  /**
   * StringUtil.getShortName keeps the text after the last dot, so jakarta.ws.rs.Path becomes Path.
   */
  private fun getShortNames(vararg fqn: String): List<String> =
    fqn.map { StringUtil.getShortName(it) }
}
