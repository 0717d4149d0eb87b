// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

/** An item of the completion list. */
public abstract class LookupElement {
  public abstract String getLookupString();

  /** What choosing the item does after its lookup string replaced the prefix. */
  public void handleInsert(InsertionContext context) {
  }
}
