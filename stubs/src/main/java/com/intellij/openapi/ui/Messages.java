// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.List;

/** Dialogs answer with what the host was told to answer; the values offered are kept for it to print; errors go to standard error. */
public final class Messages {
  private static int ourChooseAnswer = -1;
  private static List<String> ourOffered = List.of();

  private Messages() {
  }

  /** The index that the next choose dialog answers (-1: cancelled); forgets the values offered before. */
  public static void setChooseAnswer(int index) {
    ourChooseAnswer = index;
    ourOffered = List.of();
  }

  /** The values the last choose dialog offered. */
  public static List<String> getOffered() { return ourOffered; }

  public static int showChooseDialog(String message, String title, String[] values, String initialValue, Icon icon) {
    ourOffered = List.of(values);
    return ourChooseAnswer < values.length ? ourChooseAnswer : -1;
  }

  public static void showErrorDialog(Project project, String message, String title) {
    System.err.println(title + ": " + message);
  }
}
