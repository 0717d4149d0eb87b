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
  private static final PsiPackageConverter myAnnotationTypeClassConverter = new PsiPackageConverter(){
    @NotNull
    public PsiReference[] createReferences(GenericDomValue<PsiPackage> genericDomValue, PsiElement element, ConvertContext context)
    {
      String s = (String)genericDomValue.getStringValue();
      if (null == s) {
        PsiReference[] references = PsiReference.EMPTY_ARRAY;
        if (references == null) throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[] { "com/intellij/cdi/model/xml/converters/ExcludeNameConverter$1", "createReferences" }));return references;
      }
      PatternPackageReferenceSet packageReferenceSet = new PatternPackageReferenceSet(s, element, ElementManipulators.getOffsetInElement(element));
      PsiReference[] psiReferences = packageReferenceSet.getPsiReferences();
      if (psiReferences == null) throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[] { "com/intellij/cdi/model/xml/converters/ExcludeNameConverter$1", "createReferences" }));return psiReferences;
    }
  };
  
  public Converter getConverter(@NotNull GenericDomValue domElement)
  {
    if (domElement == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter of %s.%s must not be null", new Object[] { "0", "com/intellij/cdi/model/xml/converters/ExcludeNameConverter", "getConverter" }));
    }String text = domElement.getRawText();
    if ((null != text) && (text.contains("*"))) {
      return myAnnotationTypeClassConverter;
    }
    return myClassConverter;
  }
}
