// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast.java;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UAnnotationMethod;
import org.jetbrains.uast.UCallExpression;
import org.jetbrains.uast.UIdentifier;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The UAST views of Java PSI: each view holds one PSI element and reads everything from it, so it sees what the
 * PSI sees. Two views of equal PSI elements are equal.
 */
public final class JavaUastElements {
  private JavaUastElements() {
  }

  /** The view of a class, method, field, parameter, annotation, call or identifier; null for any other element. */
  public static UElement convert(PsiElement element) {
    // This stub gives views for only these seven kinds of element. Real Java UAST also converts
    // files, blocks and other expressions, so a parent found through this method can skip levels
    // that real UAST would report.
    if (element instanceof PsiIdentifier) return new JavaUIdentifier((PsiIdentifier)element);
    if (element instanceof PsiMethodCallExpression) return new JavaUCallExpression((PsiMethodCallExpression)element);
    if (element instanceof PsiClass) return new JavaUClass((PsiClass)element);
    if (element instanceof PsiMethod) return method((PsiMethod)element);
    if (element instanceof PsiField) return new JavaUField((PsiField)element);
    if (element instanceof PsiParameter) return new JavaUParameter((PsiParameter)element);
    if (element instanceof PsiAnnotation) return new JavaUAnnotation((PsiAnnotation)element);
    return null;
  }

  private static UMethod method(PsiMethod method) {
    PsiClass containingClass = method.getContainingClass();
    return containingClass != null && containingClass.isAnnotationType()
           ? new JavaUAnnotationMethod(method)
           : new JavaUMethod(method);
  }

  private abstract static class JavaUElement<P extends PsiElement> implements UElement {
    protected final P myPsi;

    JavaUElement(P psi) {
      if (psi == null) throw new IllegalArgumentException("psi is null");
      myPsi = psi;
    }

    @Override
    public PsiElement getSourcePsi() { return myPsi; }

    @Override
    public UElement getUastParent() {
      // Because convert gives null for blocks, statements and most expressions, this walk skips
      // them and returns the nearest ancestor that has a view. Real UAST returns the direct UAST
      // parent instead.
      for (PsiElement parent = myPsi.getParent(); parent != null; parent = parent.getParent()) {
        UElement view = convert(parent);
        if (view != null) return view;
      }
      return null;
    }

    @Override
    public boolean equals(Object o) {
      return o != null && o.getClass() == getClass() && myPsi.equals(((JavaUElement<?>)o).myPsi);
    }

    @Override
    public int hashCode() { return myPsi.hashCode(); }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + myPsi + ")"; }
  }

  private abstract static class JavaUDeclaration<P extends PsiModifierListOwner> extends JavaUElement<P>
    implements UDeclaration {
    JavaUDeclaration(P psi) { super(psi); }

    @Override
    public List<UAnnotation> getUAnnotations() {
      PsiAnnotation[] annotations = myPsi.getAnnotations();
      if (annotations == null || annotations.length == 0) return Collections.emptyList();
      List<UAnnotation> result = new ArrayList<>(annotations.length);
      for (PsiAnnotation annotation : annotations) {
        result.add(new JavaUAnnotation(annotation));
      }
      return Collections.unmodifiableList(result);
    }

    @Override
    public UIdentifier getUastAnchor() {
      PsiIdentifier identifier = myPsi instanceof PsiNameIdentifierOwner owner ? owner.getNameIdentifier() : null;
      return identifier == null ? null : new JavaUIdentifier(identifier);
    }
  }

  private static final class JavaUClass extends JavaUDeclaration<PsiClass> implements UClass {
    JavaUClass(PsiClass psi) { super(psi); }

    @Override
    public PsiClass getJavaPsi() { return myPsi; }

    @Override
    public boolean isAnnotationType() { return myPsi.isAnnotationType(); }

    @Override
    public UMethod[] getMethods() {
      PsiMethod[] methods = myPsi.getMethods();
      boolean annotationType = myPsi.isAnnotationType();
      UMethod[] result = new UMethod[methods.length];
      for (int i = 0; i < methods.length; i++) {
        result[i] = annotationType ? new JavaUAnnotationMethod(methods[i]) : new JavaUMethod(methods[i]);
      }
      return result;
    }

    @Override
    public UField[] getFields() {
      PsiField[] fields = myPsi.getFields();
      UField[] result = new UField[fields.length];
      for (int i = 0; i < fields.length; i++) {
        result[i] = new JavaUField(fields[i]);
      }
      return result;
    }
  }

  private static class JavaUMethod extends JavaUDeclaration<PsiMethod> implements UMethod {
    JavaUMethod(PsiMethod psi) { super(psi); }

    @Override
    public PsiMethod getJavaPsi() { return myPsi; }

    @Override
    public String getName() { return myPsi.getName(); }

    @Override
    public boolean isConstructor() { return myPsi.isConstructor(); }

    @Override
    public PsiType getReturnType() { return myPsi.getReturnType(); }

    @Override
    public List<UParameter> getUastParameters() {
      PsiParameter[] parameters = myPsi.getParameterList().getParameters();
      List<UParameter> result = new ArrayList<>(parameters.length);
      for (PsiParameter parameter : parameters) {
        result.add(new JavaUParameter(parameter));
      }
      return Collections.unmodifiableList(result);
    }
  }

  private static final class JavaUAnnotationMethod extends JavaUMethod implements UAnnotationMethod {
    JavaUAnnotationMethod(PsiMethod psi) { super(psi); }
  }

  private static final class JavaUField extends JavaUDeclaration<PsiField> implements UField {
    JavaUField(PsiField psi) { super(psi); }

    @Override
    public PsiField getJavaPsi() { return myPsi; }

    @Override
    public PsiType getType() { return myPsi.getType(); }

    @Override
    public String getName() { return myPsi.getName(); }
  }

  private static final class JavaUParameter extends JavaUDeclaration<PsiParameter> implements UParameter {
    JavaUParameter(PsiParameter psi) { super(psi); }

    @Override
    public PsiParameter getJavaPsi() { return myPsi; }

    @Override
    public PsiType getType() { return myPsi.getType(); }

    @Override
    public String getName() { return myPsi.getName(); }
  }

  private static final class JavaUAnnotation extends JavaUElement<PsiAnnotation> implements UAnnotation {
    JavaUAnnotation(PsiAnnotation psi) { super(psi); }

    @Override
    public PsiAnnotation getJavaPsi() { return myPsi; }

    @Override
    public String getQualifiedName() { return myPsi.getQualifiedName(); }
  }

  /** The name of a declaration (its parent is the declaration) or of a call (its parent is the call). */
  private static final class JavaUIdentifier extends JavaUElement<PsiIdentifier> implements UIdentifier {
    JavaUIdentifier(PsiIdentifier psi) { super(psi); }

    @Override
    public PsiElement getJavaPsi() { return myPsi; }

    @Override
    public UElement getUastParent() {
      PsiElement parent = myPsi.getParent();
      if (parent instanceof PsiReferenceExpression) {
        return parent.getParent() instanceof PsiMethodCallExpression call && parent.equals(call.getMethodExpression())
               ? new JavaUCallExpression(call) : null;
      }
      return convert(parent);
    }
  }

  private static final class JavaUCallExpression extends JavaUElement<PsiMethodCallExpression> implements UCallExpression {
    JavaUCallExpression(PsiMethodCallExpression psi) { super(psi); }

    @Override
    public PsiElement getJavaPsi() { return myPsi; }

    @Override
    public String getMethodName() { return myPsi.getMethodExpression().getReferenceName(); }

    @Override
    public PsiMethod resolve() { return myPsi.resolveMethod(); }

    @Override
    public UIdentifier getMethodIdentifier() {
      PsiElement name = myPsi.getMethodExpression().getReferenceNameElement();
      return name instanceof PsiIdentifier identifier ? new JavaUIdentifier(identifier) : null;
    }
  }
}
