// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Where a chosen item goes: the file, and the range of the typed prefix that the item replaces. */
public class InsertionContext {
  private final PsiFile myFile;
  private final int myStartOffset;
  private final int myTailOffset;

  public InsertionContext(PsiFile file, int startOffset, int tailOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  public PsiFile getFile() { return myFile; }

  public Project getProject() { return myFile.getProject(); }

  public int getStartOffset() { return myStartOffset; }

  public int getTailOffset() { return myTailOffset; }
}
