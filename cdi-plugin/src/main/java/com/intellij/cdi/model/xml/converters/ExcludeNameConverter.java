/*
 * Picks how an exclude name in beans.xml is resolved: text containing an asterisk is treated as a
 * package pattern and gets package references, while any other text is resolved as a class. Both
 * converters are shared static instances, chosen anew on each call.
 */
package com.intellij.cdi.model.xml.converters;

import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PatternPackageReferenceSet;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.PsiClassConverter;
import com.intellij.util.xml.PsiPackageConverter;
import com.intellij.util.xml.WrappingConverter;

import org.jetbrains.annotations.NotNull;

public class ExcludeNameConverter
  extends WrappingConverter
{
  private static final PsiClassConverter myClassConverter = new PsiClassConverter();
  /**
   * Overrides reference creation so the value is read as a package pattern instead of a plain
   * package name.
   */
  private static final PsiPackageConverter myPackageConverter = new PsiPackageConverter(){
    @NotNull
    public PsiReference[] createReferences(GenericDomValue<PsiPackage> genericDomValue, PsiElement element, ConvertContext context)
    {
      String s = genericDomValue.getStringValue();
      // A value with no text gets no references at all.
      if (null == s) {
        return PsiReference.EMPTY_ARRAY;
      }
      // The offset of the value inside the element keeps the reference ranges on the value text
      // rather than the start of the tag.
      PatternPackageReferenceSet packageReferenceSet = new PatternPackageReferenceSet(s, element, ElementManipulators.getOffsetInElement(element));
      return packageReferenceSet.getPsiReferences();
    }
  };
  
  /**
   * Decides by the raw text: "com.acme.*" contains "*" and gets the package converter, while
   * "com.acme.Foo" or missing text gets the class converter.
   */
  public Converter getConverter(@NotNull GenericDomValue domElement)
  {
    String text = domElement.getRawText();
    if ((null != text) && (text.contains("*"))) {
      return myPackageConverter;
    }
    return myClassConverter;
  }
}
