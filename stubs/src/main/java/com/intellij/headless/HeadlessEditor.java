// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): an editor of a project file with its caret.
package com.intellij.headless;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;

import java.nio.file.Path;

public final class HeadlessEditor implements Editor {
  private final HeadlessProject myProject;
  private final PsiFile myFile;
  private final int myOffset;

  public HeadlessEditor(HeadlessProject project, PsiFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }


  /**
   * The caret is fixed at the offset given to the constructor and this caret model has no way to
   * move it, unlike a platform editor's caret.
   */
  @Override
  public CaretModel getCaretModel() { return () -> myOffset; }

  /** The declaration whose name is at the offset, or what the reference there resolves to. */
  public static PsiElement findTarget(Editor editor, int offset, boolean references, boolean names) {
    HeadlessEditor headless = (HeadlessEditor)editor;
    JavacModel model = headless.myProject.getModel();
    Path path = headless.myFile.getVirtualFile().toNioPath();
    CompilationUnitTree unit = model.units.stream().filter(u -> Path.of(u.getSourceFile().toUri()).equals(path)).findFirst().orElse(null);
    if (unit == null) return null;
    var positions = model.trees.getSourcePositions();
    TreePath[] innermost = new TreePath[1];
    new TreePathScanner<Void, Void>() {
      @Override
      public Void scan(Tree tree, Void unused) {
        if (tree == null) return null;
        long start = positions.getStartPosition(unit, tree);
        long end = positions.getEndPosition(unit, tree);
        if (start <= offset && offset <= end && start >= 0) {
          innermost[0] = new TreePath(getCurrentPath() == null ? new TreePath(unit) : getCurrentPath(), tree);
          return super.scan(tree, unused);
        }
        return null;
      }
    }.scan(unit, null);
    if (innermost[0] == null) return null;
    Tree.Kind kind = innermost[0].getLeaf().getKind();
    if (references && (kind == Tree.Kind.IDENTIFIER || kind == Tree.Kind.MEMBER_SELECT)) {
      return model.psi(model.trees.getElement(innermost[0]));
    }
    PsiElement declaration = model.psi(innermost[0]);
    if (names && declaration instanceof PsiNameIdentifierOwner owner && owner.getNameIdentifier() != null) {
      var range = owner.getNameIdentifier().getTextRange();
      if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) return declaration;
    }
    return null;
  }
}
