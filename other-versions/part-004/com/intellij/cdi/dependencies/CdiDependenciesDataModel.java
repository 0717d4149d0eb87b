/*
 * Builds the dependency graph of one PsiClass for the graph builder. getNodes() clears and
 * rebuilds nodes and edges on each call, while getEdges() returns whatever the last rebuild left.
 * Edge sources supply their targets. The graph links: beans and classes injected into the class;
 * classes whose injection points take its type; the types its producer members produce; and
 * producers elsewhere in the module that produce its type. Without a module only the class's own
 * node is added.
 */
package com.intellij.cdi.dependencies;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.dependencies.edges.CdiEdge;
import com.intellij.cdi.dependencies.edges.CdiInjectionPointEdge;
import com.intellij.cdi.dependencies.edges.CdiProducerEdge;
import com.intellij.cdi.dependencies.nodes.CdiDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiManagedBeanDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.cdi.dependencies.nodes.CdiProducerDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiProductTypeDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiPsiClassNode;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.openapi.graph.builder.GraphDataModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.HashSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CdiDependenciesDataModel extends GraphDataModel<CdiNode, CdiEdge> {

    /**
     * Cleared and refilled in place, so callers holding this collection see each rebuild.
     */
    private final Collection<CdiNode> myNodes = new HashSet<CdiNode>();
    private final Collection<CdiEdge> myEdges = new HashSet<CdiEdge>();
    private final PsiClass myPsiClass;

    public CdiDependenciesDataModel(@NotNull PsiClass psiClass) {
        myPsiClass = psiClass;
    }

    @NotNull
    public Collection<CdiNode> getNodes() {
        // The no-argument form always rebuilds from PSI.
        return getNodes(true);
    }

    @NotNull
    public Collection<CdiNode> getNodes(boolean updateModel) {
        // Passing false returns the nodes from the last build without searching again.
        if (updateModel) {
            refreshDataModel();
        }
        return myNodes;
    }

    @NotNull
    public Collection<CdiEdge> getEdges() {
        // Not refreshed here; it matches the nodes only after a getNodes(true) or updateDataModel
        // call.
        return myEdges;
    }

    @NotNull
    public CdiNode getSourceNode(CdiEdge dependencyInfo) {
        return dependencyInfo.getSource();
    }

    @NotNull
    public CdiNode getTargetNode(CdiEdge dependencyInfo) {
        return dependencyInfo.getTarget();
    }

    @NotNull
    public String getNodeName(CdiNode node) {
        String nodeName = node.getName();
        // A null node name is shown as an empty string.
        return nodeName == null ? "" : nodeName;
    }

    @NotNull
    public String getEdgeName(CdiEdge edge) {
        return edge.getName();
    }

    @Override
    public CdiEdge createEdge(@NotNull CdiNode source, @NotNull CdiNode target) {
        // Returns null, so no edge is created from the graph view; edges come only from
        // updateDataModel.
        return null;
    }

    private void refreshDataModel() {
        // Clearing first matters because updateDataModel only adds entries.
        clearAll();
        updateDataModel();
    }

    private void clearAll() {
        myNodes.clear();
        myEdges.clear();
    }

    public void updateDataModel() {
        CdiPsiClassNode targetNode = new CdiPsiClassNode(myPsiClass);
        myNodes.add(targetNode);
        // Without a module, none of the searches run and the graph holds just the class node.
        Module module = ModuleUtil.findModuleForPsiElement(myPsiClass);
        if (module != null) {
            addInjectedNodes(module, targetNode);
            addOutjectedNodes(module, targetNode);
            addProduces(myPsiClass, targetNode);
            addFactories(module, myPsiClass, targetNode);
        }
    }

    private void addFactories(Module module, PsiClass psiClass, CdiPsiClassNode targetNode) {
        // The class's raw type, with no type arguments, is what producers are matched against.
        PsiClassType psiType = JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);
        List<PsiMember> psiTypeProducers = CdiCommonUtils.getPsiTypeProducers(module, psiType);
        for (PsiMember producer : psiTypeProducers) {
            ProducerBeanDescriptor<? extends PsiMember> descriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(producer);
            // Expects the factory to return a descriptor for every member that getPsiTypeProducers
            // returns.
            assert descriptor != null;
            CdiDescriptorNode sourceNode = new CdiProducerDescriptorNode(descriptor);
            myNodes.add(sourceNode);
            // Edge runs producer → class, since the producer supplies this class's type.
            myEdges.add(new CdiProducerEdge(sourceNode, targetNode, producer));
        }
    }

    private void addProduces(@NotNull PsiClass psiClass, @NotNull CdiNode targetNode) {
        List<PsiField> producerFields = CdiCommonUtils.getProducerFields(psiClass);
        for (PsiField psiField : producerFields) {
            addProducesNode(targetNode, psiField);
        }
        List<PsiMethod> producerMethods = CdiCommonUtils.getProducerMethods(psiClass);
        for (PsiMethod psiMethod : producerMethods) {
            addProducesNode(targetNode, psiMethod);
        }
    }

    private void addProducesNode(CdiNode targetNode, PsiMember psiMember) {
        ProducerBeanDescriptor<? extends PsiMember> descriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiMember);
        assert descriptor != null;
        CdiDescriptorNode sourceNode = new CdiProductTypeDescriptorNode(descriptor);
        myNodes.add(sourceNode);
        // The direction is reversed here: class → product, because the producer member belongs to
        // this class.
        myEdges.add(new CdiProducerEdge(targetNode, sourceNode, psiMember));
    }


    private void addOutjectedNodes(Module module, CdiNode sourceNode) {
        PsiClassType psiType = JavaPsiFacade.getElementFactory(module.getProject()).createType(myPsiClass);
        // Collects every injection point in the module, then keeps those whose type matches this
        // class's type.
        Set<InjectionPointDescriptor> allInjectionPoints = CdiInjectionUtils.getInjectionPoints(module);
        Set<InjectionPointDescriptor> myInjectionPoints = CdiInjectionUtils.getInjectionPoints(psiType, allInjectionPoints);
        for (InjectionPointDescriptor injectionPointDescriptor : myInjectionPoints) {
            PsiModifierListOwner owner = injectionPointDescriptor.getOwner();
            // The owner may be a field, method or parameter, so the nearest enclosing class is
            // taken; owners with no enclosing class are skipped.
            PsiClass psiClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
            if (psiClass != null) {
                CdiNode targetNode = new CdiPsiClassNode(psiClass);
                myNodes.add(targetNode);
                myEdges.add(new CdiInjectionPointEdge(sourceNode, targetNode, injectionPointDescriptor));
            }
        }

    }

    private void addInjectedNodes(Module module, CdiNode targetNode) {
        Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(myPsiClass);
        for (InjectionPointDescriptor descriptor : injectionPoints) {
            // Skips plain InjectionPoint injections with no qualifier: @Inject InjectionPoint ip
            // is skipped, while @Inject @Foo InjectionPoint or any other type goes on.
            if (!CdiClassesConstants.INJECTION_POINT_CLASS.equals(descriptor.getType().getCanonicalText())
                    || descriptor.getQualifierAnnotations().length != 0) {
                Set<CdiBeanDescriptor> injectedBeans = CdiInjectionUtils.getInjectedBeans(descriptor);
                if (injectedBeans.size() > 0) {
                    for (CdiBeanDescriptor injectedBean : injectedBeans) {
                        CdiDescriptorNode injectedBeanNode = null;
                        // Only managed and producer beans get nodes; other descriptor kinds are
                        // dropped.
                        if (injectedBean instanceof ManagedBeanDescriptor) {
                            injectedBeanNode = new CdiManagedBeanDescriptorNode((ManagedBeanDescriptor) injectedBean);
                        } else if (injectedBean instanceof ProducerBeanDescriptor) {
                            injectedBeanNode = new CdiProducerDescriptorNode((ProducerBeanDescriptor) injectedBean);
                        }
                        if (injectedBeanNode != null) {
                            myNodes.add(injectedBeanNode);
                            myEdges.add(new CdiInjectionPointEdge(injectedBeanNode, targetNode, descriptor));
                        }
                    }
                } else {
                    // If no bean resolves, the graph falls back to a node for the class of the
                    // declared type.
                    addInjectionPointEdge(module, targetNode, descriptor, descriptor.getType());
                }
            }
        }
    }

    private void addInjectionPointEdge(Module module, CdiNode targetNode, InjectionPointDescriptor descriptor, final PsiType psiType) {
        // If the type does not resolve to a class in the module, nothing is added.
        PsiClass sourcePsiClass = CdiCommonUtils.getOriginalPsiClass(psiType, module);
        if (sourcePsiClass != null) {
            CdiNode sourceNode = new CdiPsiClassNode(sourcePsiClass) {
                @Override
                public String getName() {
                    // Types with resolved generics show their full presentable text, such as
                    // Event<String>, instead of the bare class name.
                    if (isPsiClassTypeWithGenerics(psiType)) {
                        return psiType.getPresentableText();
                    } else {
                        return super.getName();
                    }
                }
            };
            myNodes.add(sourceNode);
            // The flag is false only when the source class is javax.enterprise.event.Event.
            myEdges.add(new CdiInjectionPointEdge(sourceNode, targetNode, descriptor, !isContainerSpecificInjection(sourcePsiClass)));
        }
    }

    private static boolean isContainerSpecificInjection(PsiClass sourcePsiClass) {
        return CdiClassesConstants.EVENT.equals(sourcePsiClass.getQualifiedName());
    }

    private static boolean isPsiClassTypeWithGenerics(PsiType psiType) {
        if (psiType instanceof PsiClassType) {
            Map<PsiTypeParameter, PsiType> generics = CdiCommonUtils.resolveGenerics((PsiClassType) psiType);
            // True when resolveGenerics yields at least one parameter-to-type mapping; non-class
            // types always give false.
            return generics.size() > 0;
        }
        return false;
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    public void dispose() {
    }

    @NotNull
    public PsiClass getPsiClass() {
        return myPsiClass;
    }
}
