/*
 * Builds the graph of CDI dependencies around one PsiClass. A center node for the class gets four
 * kinds of edges: from beans that satisfy its injection points, to classes in the module whose
 * injection points accept its type, to product-type nodes for its own producer fields and methods,
 * and from module producers whose type is this class. Nodes and edges are kept in two HashSets
 * that getNodes() empties and refills on every call, while getEdges() only returns what the last
 * rebuild left. The graph builder therefore sees consistent edges only after it has asked for
 * nodes. If the class belongs to no module, the graph holds just the class node.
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
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CdiDependenciesDataModel extends GraphDataModel<CdiNode, CdiEdge> {

    /**
     * Both sets are HashSets, so adding a node or edge again collapses only as far as the node and
     * edge classes' equals and hashCode treat the two as equal.
     */
    private final Collection<CdiNode> myNodes = new HashSet<>();
    private final Collection<CdiEdge> myEdges = new HashSet<>();

    private final PsiClass myPsiClass;

    public CdiDependenciesDataModel(@NotNull PsiClass psiClass) {
        myPsiClass = psiClass;
    }

    @NotNull
    @Override
    public Collection<CdiNode> getNodes() {
        // Each call from the graph builder discards the previous contents and rebuilds from the
        // current PSI, so a later call reflects edits to the code.
        return getNodes(true);
    }

    @NotNull
    public Collection<CdiNode> getNodes(boolean refresh) {
        // Passing false returns the nodes from the last build without recomputing them. This is
        // useful when the edges must stay in step with those nodes.
        if(refresh) {
            refreshDataModel();
        }
        return myNodes;
    }

    @NotNull
    @Override
    public Collection<CdiEdge> getEdges() {
        // No rebuild happens here. The result is whatever the last getNodes(true) or
        // updateDataModel call added.
        return myEdges;
    }

    @NotNull
    @Override
    public CdiNode getSourceNode(CdiEdge dependencyInfo) {
        return dependencyInfo.getSource();
    }

    @NotNull
    @Override
    public CdiNode getTargetNode(CdiEdge dependencyInfo) {
        return dependencyInfo.getTarget();
    }

    @NotNull
    public String getNodeName(CdiNode node) {
        String s = node.getName();
        // A node without a name is shown as an empty string, which keeps the @NotNull contract.
        if (s == null) s = "";
        return s;
    }

    @NotNull
    @Override
    public String getEdgeName(CdiEdge edge) {
        return edge.getName();
    }

    @Override
    public CdiEdge createEdge(@NotNull CdiNode from, @NotNull CdiNode to) {
        // Returns null for every pair of nodes, so this model supplies no edge of its own for the
        // builder to add between two nodes.
        return null;
    }


    private void refreshDataModel() {
        // Clearing must come first because updateDataModel only ever adds to the sets.
        clearAll();
        updateDataModel();
    }

    private void clearAll() {
        myNodes.clear();
        myEdges.clear();
    }

    /**
     * Called on its own, without clearAll, this method adds to the existing sets. The center node
     * itself is added again but may collapse with the old one through the HashSet.
     */
    public void updateDataModel() {
        final CdiPsiClassNode classNode = new CdiPsiClassNode(myPsiClass);
        myNodes.add(classNode);

        final Module module = ModuleUtil.findModuleForPsiElement(myPsiClass);
        // Every lookup below is scoped to the module, so a class that belongs to no module gets no
        // edges.
        if (module != null) {
            addInjectedNodes(module, classNode);
            addOutjectedNodes(module, classNode);
            addProduces(myPsiClass, classNode);
            addFactories(module, myPsiClass, classNode);
        }
    }

    private void addFactories(final Module module, final PsiClass psiClass, CdiPsiClassNode targetNode) {
        //add all factories
        final PsiClassType type = JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);
        List<PsiMember> producers = CdiCommonUtils.getPsiTypeProducers(module, type);
        for (PsiMember producer : producers) {
            ProducerBeanDescriptor<? extends PsiMember> producerDescriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(producer);
            // Requires the factory to return a descriptor for every member that
            // getPsiTypeProducers yields.
            assert producerDescriptor != null;
            CdiDescriptorNode sourceNode = new CdiProducerDescriptorNode(producerDescriptor);
            myNodes.add(sourceNode);
            myEdges.add(new CdiProducerEdge(sourceNode, targetNode, producer));
        }
    }

    /**
     * The direction here is the reverse of addFactories. The class is the source, and a node for
     * each produced type is the target.
     */
    private void addProduces(@NotNull final PsiClass psiClass, @NotNull final CdiNode sourceNode) {
        final Collection<PsiField> fields = CdiCommonUtils.getProducerFields(psiClass);
        for (PsiField psiField : fields) {
            addProducesNode(sourceNode, psiField);
        }
        final Collection<PsiMethod> methods = CdiCommonUtils.getProducerMethods(psiClass);
        for (PsiMethod psiMethod : methods) {
            addProducesNode(sourceNode, psiMethod);
        }
    }

    private void addProducesNode(final CdiNode sourceNode, final PsiMember psiMember) {
        final ProducerBeanDescriptor<? extends PsiMember> producerDescriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiMember);
        assert producerDescriptor != null;
        final CdiDescriptorNode targetNode = new CdiProductTypeDescriptorNode(producerDescriptor);
        myNodes.add(targetNode);
        myEdges.add(new CdiProducerEdge(sourceNode, targetNode, psiMember));
    }

    private void addOutjectedNodes(final Module module, final CdiNode sourceNode) {
        // Collects every injection point in the module, then keeps the ones that accept this
        // class's type. Each consumer class then becomes a target of an edge that starts at this
        // class.
        final PsiClassType psiClassType = JavaPsiFacade.getElementFactory(module.getProject()).createType(myPsiClass);
        final Set<InjectionPointDescriptor> foundInjectionPoints = CdiInjectionUtils.getInjectionPoints(module);

        Set<InjectionPointDescriptor> injectionPoints =
                CdiInjectionUtils.getInjectionPoints(psiClassType, foundInjectionPoints);

        for(InjectionPointDescriptor injectionPointDescriptor : injectionPoints) {
            PsiModifierListOwner owner = injectionPointDescriptor.getOwner();
            final PsiClass containingClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
            // An injection point whose owner sits inside no PsiClass gets no node and no edge.
            if(containingClass != null) {
                final CdiPsiClassNode targetNode = new CdiPsiClassNode(containingClass);
                myNodes.add(targetNode);
                myEdges.add(new CdiInjectionPointEdge(sourceNode, targetNode, injectionPointDescriptor));
            }
        }
    }

    private void addInjectedNodes(final Module module, final CdiNode targetNode) {
        final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(myPsiClass);
        for(InjectionPointDescriptor descriptor : injectionPoints) {

            // Both conditions must hold. An InjectionPoint-typed point with at least one qualifier
            // is still resolved normally.
            if (CdiClassesConstants.INJECTION_POINT_CLASS.isFqn(descriptor.getType().getCanonicalText()) &&
                descriptor.getQualifierAnnotations().length == 0) {
                // default injection point has no qualifiers and its canonical text is spec class name so we should skip its processing
                continue;
            }

            Collection<CdiBeanDescriptor<?>> beanDescriptors = CdiInjectionUtils.getInjectedBeans(descriptor);
            // When beans resolve, each one is linked directly. Only managed and producer
            // descriptors get nodes, and any other descriptor kind is passed over without an edge.
            if(beanDescriptors.size() > 0) {
                for(CdiBeanDescriptor beanDescriptor : beanDescriptors) {
                    CdiDescriptorNode sourceNode = null;
                    if (beanDescriptor instanceof ManagedBeanDescriptor) {
                        sourceNode = new CdiManagedBeanDescriptorNode((ManagedBeanDescriptor) beanDescriptor);
                    } else if (beanDescriptor instanceof ProducerBeanDescriptor) {
                        sourceNode = new CdiProducerDescriptorNode((ProducerBeanDescriptor) beanDescriptor);
                    }
                    if(sourceNode != null) {
                        myNodes.add(sourceNode);
                        myEdges.add(new CdiInjectionPointEdge(sourceNode, targetNode, descriptor));
                    }
                }
            } else {
                // When no bean resolves, the declared type's class stands in as the source. For
                // example, an injected Event<String> with no matching bean gets a node for the
                // Event class.
                addInjectionPointEdge(module, targetNode, descriptor, descriptor.getType());
            }
        }
    }

    private void addInjectionPointEdge(final Module module,
                                       final CdiNode targetNode,
                                       final InjectionPointDescriptor descriptor,
                                       final PsiType type) {
        PsiClass psiClass = CdiCommonUtils.getOriginalPsiClass(type, module);
        // If the type resolves to no class, nothing is added for this injection point.
        if (psiClass != null) {
            final CdiPsiClassNode sourceNode = new CdiPsiClassNode(psiClass) {

                @Override
                public String getName() {
                    // For a class type whose generics resolve, the node shows the full presentable
                    // type text, such as Event<String>, instead of the plain class name.
                    return isPsiClassTypeWithGenerics(type)
                            ? type.getPresentableText()
                            : super.getName();
                }
            };

            myNodes.add(sourceNode);
            myEdges.add(new CdiInjectionPointEdge(sourceNode, targetNode, descriptor,
                    !isContainerSpecificInjection(psiClass)));
        }
    }

    private static boolean isContainerSpecificInjection(PsiClass psiClass) {
        return CdiClassesConstants.EVENT.isFqn(psiClass.getQualifiedName());
    }

    private static boolean isPsiClassTypeWithGenerics(PsiType type) {
        if (type instanceof PsiClassType) {
            // Returns true only when resolveGenerics finds at least one entry. Any type that is
            // not a PsiClassType, such as an array or a primitive, returns false.
            return CdiCommonUtils.resolveGenerics((PsiClassType) type).size() > 0;
        }

        return false;
    }

    @Override
    public void dispose() {

    }

    @NotNull
    public PsiClass getPsiClass() {
        // The class fixed at construction; every rebuild starts from it.
        return myPsiClass;
    }
}
