// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

import com.intellij.headless.TextEdits;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.lang.jvm.actions.AnnotationRequest;
import com.intellij.psi.PsiClass;
import org.jetbrains.uast.UClass;

/** Injects into a new field, annotated as the descriptor says, at the top of the class body; names are imported. */
public class FieldInjectionGenerator implements InjectionGenerator {
  private final JvmModifier myModifier;

  public FieldInjectionGenerator(JvmModifier modifier) { myModifier = modifier; }

  @Override
  public void generate(UClass uClass, InjectionDescriptor descriptor) {
    PsiClass psiClass = uClass.getJavaPsi();
    if (psiClass.findFieldByName(descriptor.getName(), false) != null) return;
    TextEdits.Imports imports = new TextEdits.Imports(psiClass.getContainingFile());
    StringBuilder field = new StringBuilder();
    for (AnnotationRequest annotation : descriptor.getAnnotations()) {
      field.append('@').append(imports.use(annotation.getQualifiedName())).append(annotation.getAttributes()).append(' ');
    }
    PsiClass typeClass = descriptor.getType().resolve();
    String type = typeClass != null && typeClass.getQualifiedName() != null ? imports.use(typeClass.getQualifiedName())
                                                                             : descriptor.getType().getPresentableText();
    field.append(myModifier == JvmModifier.PACKAGE_LOCAL ? "" : myModifier.name().toLowerCase() + ' ').append(type).append(' ').append(descriptor.getName()).append(';');
    TextEdits.addMember(psiClass, field.toString(), imports);
  }
}
