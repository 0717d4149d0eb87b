/*
 * Holds the inspection messages in their own bundle, loaded once with the root locale. It formats
 * them through CdiBundle.format, so a missing key renders as !key! and params fill {0}-style
 * placeholders.
 */
package com.intellij.cdi.resources;

import java.util.Locale;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The inspections' texts ({@code messages/CdiInspectionBundle.properties}).
 */
public final class CdiInspectionBundle {

  @NonNls
  private static final String BUNDLE = "messages.CdiInspectionBundle";

  private static final ResourceBundle ourBundle = ResourceBundle.getBundle(BUNDLE, Locale.ROOT, CdiInspectionBundle.class.getClassLoader());

  private CdiInspectionBundle() {
  }

  @NotNull
  @Nls
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // The shared formatter returns the raw text untouched when no params are given.
    return CdiBundle.format(ourBundle, key, params);
  }
}
