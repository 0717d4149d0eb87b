// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An XML file of the project or of a jar; its text is the file's current content. Equal for the same file. */
public class XmlFileImpl extends UserDataHolderBase implements XmlFile {
  private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

  private final Project myProject;
  private final VirtualFile myFile;
  private byte[] myBytes;
  private String myText;

  public XmlFileImpl(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public PsiFile getContainingFile() { return this; }

  @Override
  public VirtualFile getVirtualFile() { return myFile; }

  @Override
  public String getName() { return myFile.getName(); }

  @Override
  public synchronized String getText() {
    byte[] bytes;
    try {
      // The bytes are read again on each call and a read failure gives an empty string, whereas a
      // platform file gives the text of its parsed tree.
      bytes = myFile.contentsToByteArray();
    }
    catch (IOException e) {
      return "";
    }
    if (myText == null || !Arrays.equals(bytes, myBytes)) {
      myBytes = bytes;
      myText = decodeText(bytes);
    }
    return myText;
  }

  @Override
  public TextRange getTextRange() { return new TextRange(0, getText().length()); }

  @Override
  public boolean isValid() { return myFile.isValid(); }

  /**
   * Null here, where a platform file gives its containing directory.
   */
  @Override
  public PsiElement getParent() { return null; }

  @Override
  public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(myProject); }

  @Override
  public boolean equals(Object o) { return o instanceof XmlFileImpl other && other.myFile.equals(myFile); }

  @Override
  public int hashCode() { return myFile.hashCode(); }

  @Override
  public String toString() { return "XmlFile:" + getName(); }

  /** The text of XML bytes: byte order mark, else the declared encoding, else UTF-8; without the byte order mark. */
  public static String decodeText(byte[] bytes) {
    Charset charset = StandardCharsets.UTF_8;
    int skip = 0;
    if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
      skip = 3;
    }
    else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
      charset = StandardCharsets.UTF_16BE;
      skip = 2;
    }
    else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
      charset = StandardCharsets.UTF_16LE;
      skip = 2;
    }
    else {
      String prolog = new String(bytes, 0, Math.min(bytes.length, 200), StandardCharsets.ISO_8859_1);
      Matcher matcher = ENCODING.matcher(prolog);
      if (matcher.find()) {
        try {
          charset = Charset.forName(matcher.group(1));
        }
        catch (RuntimeException ignored) {
        }
      }
    }
    String text = new String(bytes, skip, bytes.length - skip, charset);
    return text.startsWith("\uFEFF") ? text.substring(1) : text;
  }
}
