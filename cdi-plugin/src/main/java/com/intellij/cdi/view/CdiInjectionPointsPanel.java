/*
 * Lists the injection points of the bean selected in the parent beans panel and shows the selected
 * point's documentation on the right. Each time the list is built, getListItems reads the parent's
 * current selection. Only managed beans and producer methods are asked for points; any other
 * selection gives an empty list. Items are sorted by the same text that getItemText returns and
 * are leaves with no further panel. The cell renderer draws the owner's icon, an optional
 * "method->" prefix, the formatted signature and short qualifier names. getData hands the selected
 * point's owner out as the navigation target.
 */
package com.intellij.cdi.view;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.MethodProducerBeanDescriptor;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.PsiFormatUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.FinderRecursivePanel;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JComponent;
import javax.swing.JList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The injection points of the bean selected in the beans list (a managed bean's class, a producer method's
 * parameters); the right side shows the selected point's documentation.
 */
public class CdiInjectionPointsPanel extends FinderRecursivePanel<InjectionPointDescriptor> {
  /**
   * The panel whose selected bean decides which injection points getListItems returns.
   */
  private final CdiBeansRecursivePanel myParent;

  public CdiInjectionPointsPanel(@NotNull CdiBeansRecursivePanel parent, @Nullable Module module) {
    // Passing the parent to the superclass chains this panel to the right of the beans list.
    super(parent);
    myParent = parent;
  }

  @NotNull
  @Override
  protected List<InjectionPointDescriptor> getListItems() {
    // The selection may be null or some other descriptor kind; instanceof is false for null, so
    // both cases fall through to the empty default.
    AbstractCdiBeanDescriptor bean = myParent.getSelectedValue();
    // This empty default is what reaches the caller when neither branch matches.
    Collection<InjectionPointDescriptor> points = new ArrayList<>();
    if (bean instanceof ManagedBeanDescriptor) {
      points = CdiInjectionUtils.getInjectionPoints(((ManagedBeanDescriptor)bean).getAnnotatedItem());
    }
    else if (bean instanceof MethodProducerBeanDescriptor) {
      points = CdiInjectionUtils.getInjectionPoints(((MethodProducerBeanDescriptor)bean).getAnnotatedItem());
    }
    // Copied into a new ArrayList so that sorting never reorders the collection returned by
    // getInjectionPoints.
    List<InjectionPointDescriptor> items = new ArrayList<>(points);
    // Sorted by displayed name. For example, the points "greeter" and "connection" come out as
    // connection, greeter. Owners without a name sort first as "".
    items.sort(Comparator.comparing(this::getItemText));
    return items;
  }

  @NotNull
  @Override
  protected String getItemText(InjectionPointDescriptor ip) {
    // Fields and parameters are PsiVariables and take their own name; methods such as initializer
    // or setter points take the method name; any other owner gives null.
    String name = ip.getOwner() instanceof PsiVariable ? ((PsiVariable)ip.getOwner()).getName()
                  : ip.getOwner() instanceof PsiMethod ? ((PsiMethod)ip.getOwner()).getName() : null;
    // Null becomes "" so the sort key in getListItems is never null, which Comparator.comparing
    // would reject when comparing.
    return name == null ? "" : name;
  }

  @Override
  protected boolean hasChildren(InjectionPointDescriptor ip) {
    // Injection points are the last column, so no child panel is ever opened.
    return false;
  }

  @Override
  protected JComponent createRightComponent(InjectionPointDescriptor ip) {
    // The right side is the documentation of the owning element itself, not of the bean.
    return DocumentationComponent.createAndFetch(getProject(), ip.getOwner(), this);
  }

  /**
   * The owner ("method->" before a parameter), its type, then its qualifiers.
   */
  @Override
  protected void doCustomizeCellRenderer(SimpleColoredComponent comp, JList list, InjectionPointDescriptor ip, int index,
                                         boolean selected, boolean hasFocus) {
    // Swing reuses one renderer component for every cell, so earlier text and icon must be cleared
    // first.
    comp.clear();
    PsiModifierListOwner owner = ip.getOwner();
    comp.setIcon(owner.getIcon(0));
    // Name first with the type after it; methods extend these flags with the parameter list.
    int options = PsiFormatUtil.SHOW_NAME | PsiFormatUtil.SHOW_TYPE | PsiFormatUtil.TYPE_AFTER;
    if (owner instanceof PsiParameter) {
      // A parameter gets its enclosing method's name as a gray bold prefix, e.g. "setConnection->"
      // before the parameter connection. With no enclosing method there is no prefix.
      PsiMethod method = PsiTreeUtil.getParentOfType(owner, PsiMethod.class);
      if (method != null) {
        comp.append(method.getName() + "->", SimpleTextAttributes.GRAYED_BOLD_ATTRIBUTES);
      }
    }
    // Parameters are PsiVariables too, so after the prefix they are formatted here like fields.
    if (owner instanceof PsiVariable) {
      comp.append(PsiFormatUtil.formatVariable((PsiVariable)owner, options, PsiSubstitutor.EMPTY));
    }
    else if (owner instanceof PsiMethod) {
      // The trailing options apply name-and-type formatting to each parameter inside the method's
      // parameter list.
      comp.append(PsiFormatUtil.formatMethod((PsiMethod)owner, PsiSubstitutor.EMPTY, options | PsiFormatUtil.SHOW_PARAMETERS, options));
    }
    StringBuilder qualifiers = new StringBuilder();
    // Each qualifier whose qualified name resolves becomes "@Short ", e.g. javax.inject.Named
    // gives "@Named ". Annotations with a null name are skipped.
    for (PsiAnnotation annotation : ip.getQualifierAnnotations()) {
      String fqName = annotation.getQualifiedName();
      if (fqName != null) {
        qualifiers.append("@").append(StringUtil.getShortName(fqName)).append(" ");
      }
    }
    // Appended only when at least one qualifier was written; the leading space separates it from
    // the signature.
    if (qualifiers.length() > 0) {
      comp.append(" " + qualifiers, SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
    }
  }

  @Nullable
  @Override
  public Object getData(String dataId) {
    InjectionPointDescriptor ip = getSelectedValue();
    // Navigation requests get the owner PSI element, so jumping goes to the field, parameter or
    // method; every other key goes to the superclass.
    if (CommonDataKeys.NAVIGATABLE.is(dataId) && ip != null) {
      return ip.getOwner();
    }
    return super.getData(dataId);
  }
}
