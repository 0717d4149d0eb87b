// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): types as javac's type mirrors.
package com.intellij.headless;

import com.intellij.psi.*;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.type.*;
import java.util.List;

/**
 * Wraps javac type mirrors as PsiTypes. Each of the four wrappers keeps a JavacModel and a mirror,
 * and passes assignability, supertypes and equality to the model's javax.lang.model Types through
 * the shared static helpers. mirror unwraps any wrapper and gives null for other PsiTypes, so
 * assignable and same return false for those.
 */
final class TypeImpl {
  private TypeImpl() {
  }

  static TypeMirror mirror(PsiType type) {
    if (type instanceof ClassTypeImpl t) return t.myMirror;
    if (type instanceof ArrayTypeImpl t) return t.myMirror;
    if (type instanceof PrimitiveTypeImpl t) return t.myMirror;
    if (type instanceof OtherTypeImpl t) return t.myMirror;
    return null;
  }

  static boolean assignable(JavacModel model, TypeMirror to, PsiType from) {
    TypeMirror mirror = mirror(from);
    return mirror != null && model.types.isAssignable(mirror, to);
  }

  static PsiType[] supers(JavacModel model, TypeMirror mirror) {
    return model.types.directSupertypes(mirror).stream().map(model::type).toArray(PsiType[]::new);
  }

  static boolean same(JavacModel model, TypeMirror mirror, Object o) {
    TypeMirror other = o instanceof PsiType t ? mirror(t) : null;
    // Types.isSameType returns false whenever either argument is a wildcard, so matching toString
    // text is also accepted; two "? extends T" arguments then compare equal.
    return other != null && (model.types.isSameType(mirror, other) || mirror.toString().equals(other.toString()));
  }

  static final class ClassTypeImpl extends com.intellij.psi.impl.source.PsiClassReferenceType {
    private final JavacModel myModel;
    private final TypeMirror myMirror;

    ClassTypeImpl(JavacModel model, TypeMirror mirror) {
      myModel = model;
      myMirror = mirror;
    }

    @Override
    public String getCanonicalText() { return myMirror.toString(); }

    @Override
    public boolean isAssignableFrom(PsiType type) { return assignable(myModel, myMirror, type); }

    @Override
    public PsiType[] getSuperTypes() { return supers(myModel, myMirror); }

    @Override
    public PsiClass resolve() { return (PsiClass)myModel.psi(myModel.types.asElement(myMirror)); }

    @Override
    public ClassResolveResult resolveGenerics() {
      PsiClass element = resolve();
      PsiSubstitutor substitutor = new PsiSubstitutor() {
        @Override
        public PsiType substitute(PsiTypeParameter typeParameter) {
          if (!(myMirror instanceof DeclaredType declared)) return null;
          Element owner = myModel.types.asElement(myMirror);
          List<? extends TypeParameterElement> parameters = ((TypeElement)owner).getTypeParameters();
          List<? extends TypeMirror> arguments = declared.getTypeArguments();
          for (int i = 0; i < parameters.size() && i < arguments.size(); i++) {
            if (myModel.psi(parameters.get(i)).equals(typeParameter)) return myModel.type(arguments.get(i));
          }
          return null;
        }

        @Override
        public PsiType substitute(PsiType type) {
          if (type instanceof PsiClassType classType && classType.resolve() instanceof PsiTypeParameter parameter) {
            PsiType substituted = substitute(parameter);
            return substituted != null ? substituted : type;
          }
          return type;
        }
      };
      return new ClassResolveResult() {
        @Override
        public PsiClass getElement() { return element; }

        @Override
        public PsiSubstitutor getSubstitutor() { return substitutor; }
      };
    }

    @Override
    public PsiType[] getParameters() {
      if (!(myMirror instanceof DeclaredType declared)) return PsiType.EMPTY_ARRAY;
      return declared.getTypeArguments().stream().map(myModel::type).toArray(PsiType[]::new);
    }

    @Override
    public PsiClassType rawType() { return new ClassTypeImpl(myModel, myModel.types.erasure(myMirror)); }

    @Override
    public boolean equals(Object o) { return o instanceof ClassTypeImpl && same(myModel, myMirror, o); }

    @Override
    public int hashCode() { return myModel.types.erasure(myMirror).toString().hashCode(); }
  }

  static final class ArrayTypeImpl extends PsiArrayType {
    private final JavacModel myModel;
    private final ArrayType myMirror;

    ArrayTypeImpl(JavacModel model, ArrayType mirror) {
      myModel = model;
      myMirror = mirror;
    }

    @Override
    public PsiType getComponentType() { return myModel.type(myMirror.getComponentType()); }

    @Override
    public String getCanonicalText() { return myMirror.toString(); }

    @Override
    public boolean isAssignableFrom(PsiType type) { return assignable(myModel, myMirror, type); }

    @Override
    public PsiType[] getSuperTypes() { return supers(myModel, myMirror); }

    @Override
    public boolean equals(Object o) { return o instanceof ArrayTypeImpl && same(myModel, myMirror, o); }

    @Override
    public int hashCode() { return getCanonicalText().hashCode(); }
  }

  static final class PrimitiveTypeImpl extends PsiPrimitiveType {
    private final JavacModel myModel;
    private final TypeMirror myMirror;

    PrimitiveTypeImpl(JavacModel model, TypeMirror mirror) {
      myModel = model;
      myMirror = mirror;
    }

    @Override
    public String getBoxedTypeName() {
      return myMirror instanceof PrimitiveType primitive ? myModel.types.boxedClass(primitive).getQualifiedName().toString() : null;
    }

    @Override
    public String getCanonicalText() { return myMirror.toString(); }

    @Override
    public boolean isAssignableFrom(PsiType type) { return assignable(myModel, myMirror, type); }

    @Override
    public PsiType[] getSuperTypes() { return PsiType.EMPTY_ARRAY; }

    @Override
    public boolean equals(Object o) { return o instanceof PrimitiveTypeImpl && same(myModel, myMirror, o); }

    @Override
    public int hashCode() { return getCanonicalText().hashCode(); }
  }

  static final class OtherTypeImpl extends PsiType {
    private final JavacModel myModel;
    private final TypeMirror myMirror;

    OtherTypeImpl(JavacModel model, TypeMirror mirror) {
      myModel = model;
      myMirror = mirror;
    }

    @Override
    public String getCanonicalText() { return myMirror.toString(); }

    @Override
    public boolean isAssignableFrom(PsiType type) { return assignable(myModel, myMirror, type); }

    @Override
    public PsiType[] getSuperTypes() { return supers(myModel, myMirror); }

    @Override
    public boolean equals(Object o) { return o instanceof OtherTypeImpl && same(myModel, myMirror, o); }

    @Override
    public int hashCode() { return getCanonicalText().hashCode(); }
  }
}
