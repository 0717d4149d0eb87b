/*
 * Converts CDI bean descriptors to string keys for the diagram framework and back again.
 * getQualifiedName gives a class bean its class's qualified name, and a field or method bean a key
 * of "class=" and "field=" or "method=" pairs joined by "#". Anything else gets the NO_FQN
 * sentinel. resolveElementByFQN reverses this: the sentinel yields null, keys containing "#" are
 * parsed by split and getPair and then resolved by member name, and any other key is looked up as
 * a class across all scopes.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.hash.HashMap;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CdiDiagramVfsResolver implements DiagramVfsResolver<CdiBeanDescriptor<?>> {
    private static final String CLASS_NAME = "class";
    private static final String FIELD_NAME = "field";
    private static final String METHOD_NAME = "method";
    private static final String SEPARATOR = "#";
    /**
     * Sentinel returned when no key can be built; resolveElementByFQN maps it straight back to
     * null.
     */
    private static final String NO_FQN = "<NO QUALIFIED NAME>";

    @Override
    @Nullable
    public String getQualifiedName(CdiBeanDescriptor element) {
        PsiElement identifyingElement = element.getIdentifyingElement();
        if (identifyingElement instanceof PsiClass) {
            // This can be null for a class with no qualified name, which is why the method is
            // marked nullable.
            return ((PsiClass)identifyingElement).getQualifiedName();
        }

        if (identifyingElement instanceof PsiMember) {
            PsiMember psiMember = (PsiMember)identifyingElement;

            PsiClass containingClass = psiMember.getContainingClass();
            // Members without a containing class, and members that are neither a field nor a
            // method, fall through to NO_FQN.
            if (containingClass != null) {
                // members are encoded as "class=<fqn>#field=<name>" or "class=<fqn>#method=<name>"
                String name = psiMember.getName();
                if (psiMember instanceof PsiField) {
                    return CLASS_NAME + "=" + containingClass.getQualifiedName() + SEPARATOR + FIELD_NAME + "=" + name;
                } else if (psiMember instanceof PsiMethod) {
                    // Only the method name is kept, not its parameter types, so all overloads
                    // share one key; resolvePsiMember later picks the first overload that yields a
                    // producer descriptor.
                    return CLASS_NAME + "=" + containingClass.getQualifiedName() + SEPARATOR + METHOD_NAME + "=" + name;
                }
            }
        }

        return NO_FQN;
    }

    @Override
    public CdiBeanDescriptor resolveElementByFQN(String fqn, Project project) {
        if (NO_FQN.equals(fqn)) return null;

        // Java qualified names cannot contain "#", so its presence marks a member key rather than
        // a class name.
        if (fqn.contains(SEPARATOR)) {
            return resolvePsiMember(fqn, project);
        }

        PsiClass aClass = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
        return aClass != null ? CdiDescriptorsFactory.createCdiBeanDescriptor(aClass) : null;
    }

    @Nullable
    private static CdiBeanDescriptor resolvePsiMember(String fqn, Project project) {
        // For example, "class=com.a.B#method=create" becomes {class=com.a.B, method=create}.
        Map<String, String> pairs = split(fqn);
        String className = pairs.get(CLASS_NAME);
        if (className != null) {
            PsiClass aClass = JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project));
            if (aClass != null) {
                String fieldName = pairs.get(FIELD_NAME);
                // If a key has both a field and a method pair, the field wins and the method pair
                // is never consulted.
                if (fieldName != null) {
                    // The true flag also searches superclasses, so inherited fields resolve too.
                    PsiField psiField = aClass.findFieldByName(fieldName, true);
                    if (psiField != null) {
                        return CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiField);
                    }
                } else {
                    String method = pairs.get(METHOD_NAME);
                    if (method != null) {
                        PsiMethod[] methods = aClass.findMethodsByName(method, true);

                        // Returns the first method, in the order findMethodsByName gives, for
                        // which the factory builds a producer descriptor; methods it rejects are
                        // skipped.
                        for (PsiMethod psiMethod : methods) {
                            ProducerBeanDescriptor<? extends PsiMember> producerBeanDescriptor =
                                    CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiMethod);
                            if (producerBeanDescriptor != null) {
                                return producerBeanDescriptor;
                            }
                        }
                    }
                }
            }
        }
        // Reached when the class key, the class itself or the named member cannot be found.
        return null;
    }

    public static Map<String, String> split(String fqn) {
        List<String> strings = StringUtil.split(fqn, SEPARATOR);
        Map<String, String> map = new HashMap<String, String>();
        for (String string : strings) {
            Couple<String> pair = getPair(string);
            // Malformed entries are dropped, and a later duplicate key overwrites an earlier one.
            if (pair != null) map.put(pair.first, pair.second);
        }

        return map;
    }

    public static Couple<String> getPair(String entry) {
        final int separatorIndex = entry.indexOf("=");
        // The "=" must be neither the first nor the last character, so "=x" and "x=" are rejected.
        // Only the first "=" splits, so "class=a=b" gives key "class" and value "a=b".
        if (separatorIndex > 0 && separatorIndex < entry.length() - 1) {
            final String key = entry.substring(0, separatorIndex).trim();
            final String value = entry.substring(separatorIndex + 1).trim();
            // Both parts are trimmed, and a key or value made only of spaces is rejected.
            if (!StringUtil.isEmptyOrSpaces(key) && !StringUtil.isEmptyOrSpaces(value)) return Couple.of(key, value);
        }
        return null;
    }

}
