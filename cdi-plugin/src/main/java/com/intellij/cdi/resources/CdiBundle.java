/*
 * Loads the plug-in's message bundle once and formats its strings. message resolves at once, while
 * messagePointer resolves again on each get. The package-private format is shared with
 * CdiInspectionBundle, so missing keys and parameters behave the same in both.
 */
package com.intellij.cdi.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The plug-in's texts ({@code messages/CdiBundle.properties}); placeholders are {@code {0}}, {@code {1}}...
 */
public final class CdiBundle {

  @NonNls
  private static final String BUNDLE = "messages.CdiBundle";

  /**
   * Loaded when the class initializes, using this class's loader; Locale.ROOT asks for the base
   * properties file.
   */
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle(BUNDLE, Locale.ROOT, CdiBundle.class.getClassLoader());

  private CdiBundle() {
  }

  @NotNull
  @Nls
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return format(ourBundle, key, params);
  }

  @NotNull
  public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                     Object @NotNull ... params) {
    // Formatting happens on every get of the supplier, not when the supplier is created.
    return () -> message(key, params);
  }

  /**
   * The text of the key with the parameters put in; {@code !key!} for a key the bundle lacks.
   */
  @NotNull
  static String format(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    String value;
    try {
      value = bundle.getString(key);
    }
    catch (MissingResourceException e) {
      // A missing key returns, for example, !some.key! instead of throwing.
      return "!" + key + "!";
    }
    // With no params the raw text is returned as is, so quotes and braces are untouched. With
    // params, MessageFormat rules apply, where a literal apostrophe must be written as two.
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
