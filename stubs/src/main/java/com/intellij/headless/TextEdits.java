// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): edits of a Java file's text; after each edit
// the file is written and the PSI is built again.
package com.intellij.headless;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiIdentifier;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextEdits {
  private TextEdits() {
  }

  /** Replaces a range of the file's text. */
  public static void replace(PsiFile file, int start, int end, String text) {
    String old = file.getText();
    write(file, old.substring(0, start) + text + old.substring(end));
  }

  /** Adds the member's text at the top of the class body, with the imports that its names need. */
  public static void addMember(PsiClass psiClass, String member, Imports imports) {
    PsiFile file = psiClass.getContainingFile();
    String text = file.getText();
    PsiIdentifier name = psiClass.getNameIdentifier();
    int brace = text.indexOf('{', name.getTextRange().getEndOffset());
    String indent = PsiImpl.ClassImpl.indentAt(text, name.getTextRange().getStartOffset()) + "  ";
    text = text.substring(0, brace + 1) + "\n" + indent + member + text.substring(brace + 1);
    write(file, imports.addTo(text));
  }

  private static void write(PsiFile file, String text) {
    HeadlessProject.of(file.getProject()).write(file.getVirtualFile().toNioPath(), text);
  }

  /** The names a Java file can write by their short name, and the imports to add for that. */
  public static final class Imports {
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

    private final String myText;
    private final String myPackage;
    private final Set<String> myAdded = new LinkedHashSet<>();

    public Imports(PsiFile file) {
      myText = file.getText();
      Matcher matcher = PACKAGE.matcher(myText);
      myPackage = matcher.find() ? matcher.group(1) : "";
    }

    /** The name to write for the class: its short name, imported if needed, or its qualified name on a clash. */
    public String use(String qualifiedName) {
      int dot = qualifiedName.lastIndexOf('.');
      String shortName = qualifiedName.substring(dot + 1), packageName = dot < 0 ? "" : qualifiedName.substring(0, dot);
      if (packageName.equals(myPackage) || packageName.equals("java.lang") || myAdded.contains(qualifiedName)
          || Pattern.compile("import\\s+(" + Pattern.quote(qualifiedName) + "|" + Pattern.quote(packageName) + "\\.\\*)\\s*;").matcher(myText).find()) {
        return shortName;
      }
      boolean clash = Pattern.compile("import\\s+[\\w.]+\\." + Pattern.quote(shortName) + "\\s*;").matcher(myText).find()
                      || myAdded.stream().anyMatch(added -> added.endsWith("." + shortName));
      if (clash) return qualifiedName;
      myAdded.add(qualifiedName);
      return shortName;
    }

    String addTo(String text) {
      if (myAdded.isEmpty()) return text;
      StringBuilder lines = new StringBuilder();
      for (String added : myAdded) lines.append("import ").append(added).append(";\n");
      Matcher lastImport = Pattern.compile("^import\\s+[\\w.*]+\\s*;[^\\n]*\\n", Pattern.MULTILINE).matcher(text);
      int at = -1;
      while (lastImport.find()) at = lastImport.end();
      if (at >= 0) return text.substring(0, at) + lines + text.substring(at);
      Matcher packageLine = PACKAGE.matcher(text);
      if (packageLine.find()) {
        int end = text.indexOf('\n', packageLine.end()) + 1;
        return text.substring(0, end) + "\n" + lines + text.substring(end);
      }
      return lines + "\n" + text;
    }
  }
}
