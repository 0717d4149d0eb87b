// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight;

import com.intellij.headless.HeadlessEditor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/** The element at the caret: the one a reference there resolves to, or the declaration whose name is there. */
public final class TargetElementUtil {
  public static final int REFERENCED_ELEMENT_ACCEPTED = 0x01;
  public static final int ELEMENT_NAME_ACCEPTED = 0x02;
  private static final TargetElementUtil INSTANCE = new TargetElementUtil();

  public static TargetElementUtil getInstance() { return INSTANCE; }

  public PsiElement findTargetElement(Editor editor, int flags, int offset) {
    return HeadlessEditor.findTarget(editor, offset, (flags & REFERENCED_ELEMENT_ACCEPTED) != 0, (flags & ELEMENT_NAME_ACCEPTED) != 0);
  }
}
