/*
 * Builds the node and edge sets of a CDI bean dependency diagram around one root bean, and turns
 * edges the user draws into generated injection or producer members. updateDataModel walks out
 * from the root and from user-added beans. It follows injection points in each class, injection
 * points elsewhere that accept the class, producer members and classes whose members produce the
 * class. It adds nodes to myNodes and gathers edges in a MultiMap keyed by the PSI element each
 * edge comes from, then copies them into myEdges. The added and removed descriptor sets survive
 * refreshDataModel, which clears nodes and edges before rebuilding; removed descriptors never
 * become nodes. createEdge asks the user which dependency kind to generate, then writes an
 * annotated field or method into the source code inside a write command.
 */
package com.intellij.cdi.diagram;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.diagram.actions.CreateDependencyEdgeType;
import com.intellij.cdi.diagram.edges.CdiDiagramEdge;
import com.intellij.cdi.diagram.edges.CdiInjectionPointEdge;
import com.intellij.cdi.diagram.edges.CdiProducerEdge;
import com.intellij.cdi.diagram.managers.CdiDiagramCategoryManager;
import com.intellij.cdi.diagram.nodes.CdiDiagramNode;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiCompiledElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.psi.codeStyle.VariableKind;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiDiagramDataModel extends DiagramDataModel<CdiBeanDescriptor> {

    /**
     * Root descriptor; every rebuild in updateDataModel starts from it.
     */
    private final CdiBeanDescriptor myElement;
    /**
     * Hash-based sets, so membership rests on the equals and hashCode of the node and edge
     * classes; the contains check in addNodeAndDependencies is what ends recursion when beans
     * depend on each other in a cycle.
     */
    private final Collection<DiagramNode<CdiBeanDescriptor>> myNodes = new HashSet<DiagramNode<CdiBeanDescriptor>>();
    private final Collection<DiagramEdge<CdiBeanDescriptor>> myEdges = new HashSet<DiagramEdge<CdiBeanDescriptor>>();
    /**
     * Descriptors the user removed; clearAll does not touch this set, so removals hold across
     * refreshes and are checked in addNodeAndDependencies and createNode.
     */
    private final Collection<CdiBeanDescriptor> myRemovedNodes = new HashSet<CdiBeanDescriptor>();
    /**
     * Descriptors the user added; each rebuild walks them as extra roots. addElement and
     * removeNode each take a descriptor out of the other set, keeping the two sets disjoint.
     */
    private final Collection<CdiBeanDescriptor> myAddedNodes = new HashSet<CdiBeanDescriptor>();

    public CdiDiagramDataModel(Project project, DiagramProvider<CdiBeanDescriptor> provider, VirtualFile file,
                               CdiBeanDescriptor element) {
        super(project, provider);
        myElement = element;
    }

    @NotNull
    @Override
    public Collection<DiagramNode<CdiBeanDescriptor>> getNodes() {
        // Returns the field itself, so callers see later rebuilds of the same collection.
        return myNodes;
    }

    @NotNull
    @Override
    public Collection<DiagramEdge<CdiBeanDescriptor>> getEdges() {
        return myEdges;
    }

    @Nullable
    @Override
    public DiagramEdge<CdiBeanDescriptor> createEdge(@NotNull DiagramNode<CdiBeanDescriptor> from,
                                                     @NotNull DiagramNode<CdiBeanDescriptor> to) {
        final CdiBeanDescriptor element1 = from.getIdentifyingElement();
        final CdiBeanDescriptor element2 = to.getIdentifyingElement();

        // An existing edge between the same two nodes makes this return null before any dialog is
        // shown or code generated.
        for (DiagramEdge<CdiBeanDescriptor> edge : myEdges) {
            if (edge.getSource().equals(from) && edge.getTarget().equals(to)) return null;
        }

        // Injection needs the target to be a class bean with editable source, because
        // createInjectedEdge writes the new member into the class of the target's type; producing
        // mirrors this on the source side.
        final boolean isInjectable = element2 instanceof CdiBeanPsiClassDescriptor
                && !(element2.getIdentifyingElement() instanceof PsiCompiledElement);
        final boolean isProducable = element1 instanceof CdiBeanPsiClassDescriptor
                && !(element1.getIdentifyingElement() instanceof PsiCompiledElement);
        if (isInjectable || isProducable) {
            // Insertion order is kept so inject options come before produce options;
            // dialogStrings[0], the default choice, is therefore INJECT_FIELD when injection is
            // possible and PRODUCE_FIELD otherwise.
            final Set<CreateDependencyEdgeType> types = new LinkedHashSet<CreateDependencyEdgeType>();
            if (isInjectable) {
                types.add(CreateDependencyEdgeType.INJECT_FIELD);
                types.add(CreateDependencyEdgeType.INJECT_METHOD);
            }
            if (isProducable) {
                types.add(CreateDependencyEdgeType.PRODUCE_FIELD);
                types.add(CreateDependencyEdgeType.PRODUCE_METHOD);
            }
            // Inside this branch at least one flag is true, so the set holds two or four entries.
            if (types.size() > 0) {

                // let the user pick which kind of dependency to generate
                final String[] dialogStrings = ContainerUtil.map2Array(types, String.class,
                                                                       new Function<CreateDependencyEdgeType, String>() {
                                                                           @Override
                                                                           public String fun(final CreateDependencyEdgeType createDependencyEdgeType) {
                                                                               return createDependencyEdgeType.getName();
                                                                           }
                                                                       }
                );

                final int i = Messages.showChooseDialog(CdiBundle.message("diagram.choose.dependency.type.message"),
                                                        CdiBundle.message("diagram.choose.dependency.type.title"), dialogStrings, dialogStrings[0], null);
                // A negative index skips generation and returns null here rather than falling back
                // to the superclass.
                if (i >= 0) {
                    CdiDiagramEdge edge = null;
                    // Maps the chosen label back to an enum constant by comparing display names.
                    // For example, with both flags set and the second entry picked, the label
                    // matches INJECT_METHOD.
                    for (CreateDependencyEdgeType edgeType : CreateDependencyEdgeType.values()) {
                        if (edgeType.getName().equals(dialogStrings[i])) {
                            switch (edgeType) {
                                case INJECT_FIELD: {
                                    edge = createInjectedEdge(from, to, false);
                                    break;
                                }
                                case INJECT_METHOD: {
                                    edge = createInjectedEdge(from, to, true);
                                    break;
                                }
                                case PRODUCE_FIELD: {
                                    edge = createProducesEdge(from, to, false);
                                    break;
                                }
                                case PRODUCE_METHOD: {
                                    edge = createProducesEdge(from, to, true);
                                    break;
                                }
                            }
                        }
                    }
                    // A null edge means the helper could not resolve the class or make its file
                    // writable; nothing is added and null is returned.
                    if (edge != null) {
                        myEdges.add(edge);
                        return edge;
                    }
                }
                return null;
            }
        }
        // Neither end is an editable class bean, so the base DiagramDataModel decides.
        return super.createEdge(from, to);
    }

    @Nullable
    private static CdiInjectionPointEdge createInjectedEdge(final DiagramNode<CdiBeanDescriptor> from,
                                                            final DiagramNode<CdiBeanDescriptor> to, final boolean createMethod) {
        // The source type becomes the type of the generated field or setter parameter; the target
        // type must resolve to a class, which receives the member.
        final PsiType type1 = from.getIdentifyingElement().getType();
        final PsiType type2 = to.getIdentifyingElement().getType();
        if (type1 != null && type2 instanceof PsiClassType) {
            final PsiClass psiClass2 = ((PsiClassType)type2).resolve();
            if (psiClass2 != null) {
                // Only classes backed by a real file get code generated; without a virtual file no
                // edge is made.
                final VirtualFile virtualFile = psiClass2.getContainingFile().getVirtualFile();
                if (virtualFile != null) {
                    // ensureFilesWritable may ask to make the file writable; if it stays
                    // read-only, nothing is generated and null is returned.
                    if (!ReadonlyStatusHandler.getInstance(psiClass2.getProject()).ensureFilesWritable(virtualFile).hasReadonlyFiles()) {
                        final PsiElementFactory elementFactory = JavaPsiFacade.getInstance(psiClass2.getProject()).getElementFactory();
                        final JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(psiClass2.getProject());
                        final PsiMember psiMember;
                        if (createMethod) {
                            psiMember = createInjectedMethod(psiClass2, type1, elementFactory, styleManager);
                        } else {
                            psiMember = createInjectedField(psiClass2, type1, elementFactory, styleManager);
                        }
                        return new CdiInjectionPointEdge(from, to, new InjectionPointDescriptor(psiMember), (createMethod));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirror of createInjectedEdge with the ends swapped: the source type must resolve to a class,
     * which gets a producer whose type is the target's type. Returns null under the same resolve
     * and writable conditions.
     */
    private static CdiProducerEdge createProducesEdge(final DiagramNode<CdiBeanDescriptor> from,
                                                      final DiagramNode<CdiBeanDescriptor> to, final boolean createMethod) {
        final PsiType type1 = from.getIdentifyingElement().getType();
        final PsiType type2 = to.getIdentifyingElement().getType();
        if (type2 != null && type1 instanceof PsiClassType) {
            final PsiClass psiClass1 = ((PsiClassType)type1).resolve();
            if (psiClass1 != null) {
                final VirtualFile virtualFile = psiClass1.getContainingFile().getVirtualFile();
                final Project project = psiClass1.getProject();
                if (virtualFile != null) {
                    if (!ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(virtualFile).hasReadonlyFiles()) {
                        final PsiElementFactory elementFactory = JavaPsiFacade.getInstance(project).getElementFactory();
                        final JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(project);
                        final PsiMember psiMember;
                        if (createMethod) {
                            psiMember = createProducesMethod(psiClass1, type2, elementFactory, styleManager);
                        } else {
                            psiMember = createProducesField(psiClass1, type2, elementFactory, styleManager);
                        }
                        return new CdiProducerEdge(from, to, psiMember);
                    }
                }
            }
        }
        return null;
    }

    private static PsiMember createProducesMethod(final PsiClass containingClass,
                                                  final PsiType type,
                                                  final PsiElementFactory elementFactory,
                                                  final JavaCodeStyleManager styleManager) {
        // The PSI edit runs inside a WriteCommandAction, so it happens under write access as one
        // undoable command; the inserted method is passed out through the Result after execute.
        return new WriteCommandAction<PsiMethod>(containingClass.getProject()) {

            @Override
            protected void run(@NotNull final Result<PsiMethod> result) throws Throwable {
                // The first suggested parameter name is used; if it were "foo", the base name
                // becomes "createFoo".
                final String methodName = styleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type).names[0];
                String suggestedMethodName = "create" + StringUtil.capitalize(methodName);
                int i = 1;
                // The lookup includes inherited methods. The counter is appended to the already
                // suffixed name, so the sequence is createFoo, createFoo1, createFoo12,
                // createFoo123.
                while (containingClass.findMethodsByName(suggestedMethodName, true).length != 0) {
                    suggestedMethodName += i++;
                }

                // The method body returns null so the generated method compiles; the return type
                // uses the canonical text of the target type.
                String suggestedMethodText = "public " + type.getCanonicalText() + " " + suggestedMethodName + "() {return null;}";
                final PsiMethod method = elementFactory.createMethodFromText(suggestedMethodText, containingClass);
                // add returns the element actually placed in the class; the modifier and
                // annotation changes must go to that returned copy, not to the template.
                final PsiMethod target = (PsiMethod)containingClass.add(method);
                final PsiModifierList modifierList = target.getModifierList();
                modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
                // The annotation is added by fully qualified name.
                modifierList.addAnnotation("javax.enterprise.inject.Produces");
                result.setResult(target);
            }
        }.execute().getResultObject();
    }

    private static PsiField createInjectedField(@NotNull final PsiClass containingClass,
                                                @NotNull final PsiType type,
                                                @NotNull final PsiElementFactory elementFactory,
                                                @NotNull final JavaCodeStyleManager styleManager) {
        // Differs from createProducesField only in the annotation written on the field.
        return createAnnotatedField(containingClass, type, elementFactory, styleManager, "javax.inject.Inject");
    }

    private static PsiField createProducesField(@NotNull final PsiClass containingClass,
                                                @NotNull final PsiType type,
                                                @NotNull final PsiElementFactory elementFactory,
                                                @NotNull final JavaCodeStyleManager styleManager) {
        return createAnnotatedField(containingClass, type, elementFactory, styleManager, "javax.enterprise.inject.Produces");
    }

    private static PsiField createAnnotatedField(final PsiClass containingClass,
                                                 final PsiType type,
                                                 final PsiElementFactory elementFactory,
                                                 final JavaCodeStyleManager styleManager,
                                                 final String annotationFQN) {
        return new WriteCommandAction<PsiField>(containingClass.getProject()) {

            @Override
            protected void run(@NotNull final Result<PsiField> result) throws Throwable {
                // Same naming scheme as the generated methods but with field naming style. If
                // "foo" exists, here or inherited, the candidates run foo1, then foo12.
                String fieldName = styleManager.suggestVariableName(VariableKind.FIELD, null, null, type).names[0];

                int i = 1;
                while (containingClass.findFieldByName(fieldName, true) != null) {
                    fieldName += i++;
                }

                final PsiField field = elementFactory.createField(fieldName, type);
                final PsiField target = (PsiField)containingClass.add(field);
                final PsiModifierList modifierList = target.getModifierList();
                // When the inserted field has no modifier list, it is returned without the private
                // modifier or the annotation.
                if (modifierList != null) {
                    modifierList.setModifierProperty(PsiModifier.PRIVATE, true);
                    modifierList.addAnnotation(annotationFQN);
                }
                result.setResult(target);
            }
        }.execute().getResultObject();
    }

    private static PsiMethod createInjectedMethod(@NotNull final PsiClass containingClass,
                                                  @NotNull final PsiType type,
                                                  @NotNull final PsiElementFactory elementFactory,
                                                  @NotNull final JavaCodeStyleManager styleManager) {
        return new WriteCommandAction<PsiMethod>(containingClass.getProject()) {

            @Override
            protected void run(@NotNull final Result<PsiMethod> result) throws Throwable {
                // This suggested name is used both for the setter name and, unchanged by the
                // counter, for its single parameter; "foo" gives setFoo(Foo foo), or setFoo1(Foo
                // foo) if setFoo is taken.
                final String methodName = styleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type).names[0];
                String suggestedMethodName = "set" + StringUtil.capitalize(methodName);
                int i = 1;
                while (containingClass.findMethodsByName(suggestedMethodName, true).length != 0) {
                    suggestedMethodName += i++;
                }

                // The void method starts without parameters; the parameter is added to the
                // inserted copy afterwards.
                final PsiMethod method = elementFactory.createMethod(suggestedMethodName, PsiType.VOID);
                final PsiMethod target = (PsiMethod)containingClass.add(method);
                target.getParameterList().add(elementFactory.createParameter(methodName, type));
                PsiModifierList modifierList = target.getModifierList();
                modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
                modifierList.addAnnotation("javax.inject.Inject");
                result.setResult(target);
            }
        }.execute().getResultObject();
    }

    @NotNull
    @Override
    public String getNodeName(final DiagramNode<CdiBeanDescriptor> n) {
        // The tooltip doubles as the display name; a null or blank tooltip gives "Unknown".
        String tooltip = n.getTooltip();
        return StringUtil.isEmptyOrSpaces(tooltip) ? "Unknown" : tooltip;
    }

    @Override
    @Nullable
    public DiagramNode<CdiBeanDescriptor> addElement(CdiBeanDescriptor element) {
        // Records the addition and cancels any earlier removal, so the next rebuild walks this
        // bean as a root; returns null when an equal node is already on the diagram.
        if (element != null) {
            myAddedNodes.add(element);
            myRemovedNodes.remove(element);
        }
        final CdiDiagramNode node = new CdiDiagramNode(element, getProvider());
        return myNodes.contains(node) ? null : node;
    }


    public void refreshDataModel() {
        // Clearing must come first: otherwise the myNodes.contains check in addNodeAndDependencies
        // would stop at stale nodes and their dependencies would not be walked again.
        clearAll();
        updateDataModel();

    }

    private void clearAll() {
        myEdges.clear();
        myNodes.clear();
    }

    @Override
    @NotNull
    public ModificationTracker getModificationTracker() {
        // Any PSI change in the project counts as a change to this model.
        return PsiManager.getInstance(getProject()).getModificationTracker();
    }

    @Override
    public void dispose() {
    }


    @Override
    public void updateDataModel() {
        final CdiDiagramNode classNode = new CdiDiagramNode(myElement, getProvider());
        // Edges are grouped by the PSI element they come from, such as an injection point's owner
        // or a producer member, so addNewEdge can drop duplicates per element.
        final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges =
            new MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>>();
        // With no module for the root, nothing is rebuilt and the model keeps whatever nodes and
        // edges it held, which is nothing after refreshDataModel.
        final Module module = ModuleUtilCore.findModuleForPsiElement(myElement.getIdentifyingElement());
        if (module != null) {
            addNodeAndDependencies(classNode, edges, new DiagramState(getBuilder()), module);

            // Added beans already reached from the root return at once from the contains check.
            for (CdiBeanDescriptor beanDescriptor : myAddedNodes) {
                addNodeAndDependencies(new CdiDiagramNode(beanDescriptor, getProvider()), edges, new DiagramState(getBuilder()), module);
            }
            // myEdges is a hash set, so equal edges stored under different owner keys end up as
            // one entry.
            myEdges.addAll(edges.values());
        }
    }

    private void addNodeAndDependencies(@NotNull final CdiDiagramNode classNode,
                                        @NotNull final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                        @NotNull final DiagramState diagramState,
                                        @NotNull final Module module) {
        // Nodes are marked as visited before their dependencies are expanded, so recursion that
        // reaches them again returns here; a removed descriptor is rejected even when it is the
        // root.
        if (myNodes.contains(classNode)) return;
        if (myRemovedNodes.contains(classNode.getIdentifyingElement())) return;
        myNodes.add(classNode);
        final CdiBeanDescriptor beanDescriptor = classNode.getIdentifyingElement();
        // Only class beans are expanded; producer and other descriptor nodes are leaves.
        if (beanDescriptor instanceof CdiBeanPsiClassDescriptor) {
            final PsiClass psiClass = ((CdiBeanPsiClassDescriptor)beanDescriptor).getAnnotatedItem();
            // The INJECTION_POINTS category covers both directions of injection, and PRODUCERS
            // covers both producer members in this class and classes producing this class.
            if (diagramState.isCategoryEnabled(CdiDiagramCategoryManager.INJECTION_POINTS)) {
                addInjectedNodes(module, classNode, psiClass, edges, diagramState);
                addOutjectedNodes(module, classNode, psiClass, edges, diagramState);
            }
            if (diagramState.isCategoryEnabled(CdiDiagramCategoryManager.PRODUCERS)) {
                addProduces(psiClass, classNode, module, edges, diagramState);
                addFactories(module, psiClass, classNode, edges, diagramState);
            }
        }
    }

    private void addFactories(Module module,
                              PsiClass psiClass,
                              CdiDiagramNode targetNode,
                              MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                              DiagramState diagramState) {
        // Builds the type of this class and looks up members in the module that produce it; each
        // owning class becomes a source node, with an edge keyed by the producer member.
        final PsiClassType type = JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);
        final List<PsiMember> producers = CdiCommonUtils.getPsiTypeProducers(module, type);
        for (PsiMember producer : producers) {
            final PsiClass containingClass = producer.getContainingClass();
            // For a class descriptor, createNode returns null only when the user removed it.
            final CdiDiagramNode node = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(containingClass), module);
            if (node != null) {
                addNodeAndDependencies(node, edges, diagramState, module);
                addNewEdge(edges, producer, new CdiProducerEdge(node, targetNode, producer));
            }
        }
    }

    private static void addNewEdge(@NotNull final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                   @NotNull final PsiElement owner, @NotNull final DiagramEdge<CdiBeanDescriptor> edge) {
        // Linear scan of the edges already stored for this owner; an equal edge is dropped, while
        // edges under other owners are not checked here.
        final Collection<DiagramEdge<CdiBeanDescriptor>> diagramEdgeCollection = edges.get(owner);
        for (DiagramEdge<CdiBeanDescriptor> diagramEdge : diagramEdgeCollection) {
            if (diagramEdge.equals(edge)) return;
        }
        edges.putValue(owner, edge);
    }

    private void addProduces(@NotNull final PsiClass psiClass, @NotNull final CdiDiagramNode sourceNode,
                             final Module module, final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, final DiagramState diagramState) {
        // Producer fields are walked before producer methods.
        for (PsiField psiField : CdiCommonUtils.getProducerFields(psiClass)) {
            addProducesNode(sourceNode, psiField, module, edges, diagramState);
        }
        for (PsiMethod method : CdiCommonUtils.getProducerMethods(psiClass)) {
            addProducesNode(sourceNode, method, module, edges, diagramState);
        }
    }

    private void addProducesNode(final CdiDiagramNode node, final PsiMember member, final Module module,
                                 final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                 final DiagramState diagramState) {
        final ProducerBeanDescriptor<? extends PsiMember> cdiProducerDescriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(member);
        // Asserts that every producer member yields a descriptor; the assert is checked only when
        // assertions are enabled.
        assert cdiProducerDescriptor != null;
        // createNode may replace the producer with the class bean of its produced type, so the
        // edge can end at that class rather than at a producer node.
        final CdiDiagramNode targetNode = createNode(cdiProducerDescriptor, module);
        if (targetNode != null) {
            addNodeAndDependencies(targetNode, edges, diagramState, module);
            addNewEdge(edges, member, new CdiProducerEdge(node, targetNode, member));
        }
    }

    @Nullable
    private CdiDiagramNode createNode(final CdiBeanDescriptor beanDescriptor, final Module module) {
        if (myRemovedNodes.contains(beanDescriptor)) {
            return null;
        }
        if (beanDescriptor instanceof CdiBeanPsiClassDescriptor) {
            return new CdiDiagramNode(beanDescriptor, getProvider());
        }
        if (beanDescriptor instanceof ProducerBeanDescriptor) {
            final PsiType type = beanDescriptor.getType();
            if (!isPsiClassTypeWithGenerics(type)) {
                final PsiClass psiClass = CdiCommonUtils.getOriginalPsiClass(beanDescriptor.getType(), module);
                if (psiClass != null) {
                    final CdiBeanPsiClassDescriptor descriptor = CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
                    return myRemovedNodes.contains(descriptor) ? null : new CdiDiagramNode(descriptor, getProvider());
                }
            }
        }
        return new CdiDiagramNode(beanDescriptor, getProvider());
    }

    private void addOutjectedNodes(final Module module, final CdiDiagramNode classNode, PsiClass psiClass,
                                   final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, final DiagramState diagramState) {

        // A decorator gets no outgoing injection edges.
        if (CdiCommonUtils.isDecorator(psiClass)) return;
        final PsiClassType psiClassType = JavaPsiFacade.getElementFactory(module.getProject()).createType(psiClass);
        // Collects every injection point in the module, then keeps those matching this class's
        // type; each owning class becomes a node with an edge from this class to it.
        final Set<InjectionPointDescriptor> injectionPointDescriptors = CdiInjectionUtils.getInjectionPoints(module);
        final Set<InjectionPointDescriptor> outjected = CdiInjectionUtils.getInjectionPoints(psiClassType, injectionPointDescriptors);
        for (InjectionPointDescriptor ip : outjected) {
            final PsiModifierListOwner owner = ip.getOwner();
            final PsiClass containingClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
            if (containingClass != null) {
                // Injection points owned by decorators are shown only when the DECORATORS category
                // is enabled.
                if (CdiCommonUtils.isDecorator(containingClass) && !diagramState.isCategoryEnabled(CdiDiagramCategoryManager.DECORATORS)) {
                    continue;
                }
                final CdiDiagramNode node = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(containingClass), module);
                if (node != null) {
                    addNodeAndDependencies(node, edges, diagramState, module);
                    addNewEdge(edges, owner, new CdiInjectionPointEdge(classNode, node, ip, false));
                }
            }
        }
    }

    private void addInjectedNodes(@NotNull final Module module, @NotNull final CdiDiagramNode targetNode, @NotNull final PsiClass psiClass,
                                  final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, final DiagramState diagramState) {
        // Injection points declared in this class, where the class is the consumer and so the edge
        // target.
        final Set<InjectionPointDescriptor> ips = CdiInjectionUtils.getInjectionPoints(psiClass);
        for (final InjectionPointDescriptor ip : ips) {
            // unqualified InjectionPoint metadata injections are not shown
            if ("javax.enterprise.inject.spi.InjectionPoint".equals(ip.getType().getCanonicalText()) && ip.getQualifierAnnotations().length == 0) {
                continue;
            }

            // When beans resolve, each non-decorator bean becomes a source node; the edge flag is
            // true when more than one bean matches this injection point.
            final Set<CdiBeanDescriptor> injectedBeans = CdiInjectionUtils.getInjectedBeans(ip);

            if (injectedBeans.size() > 0) {
                for (CdiBeanDescriptor beanDescriptor : injectedBeans) {
                    final PsiElement element = beanDescriptor.getIdentifyingElement();
                    if (element instanceof PsiClass && CdiCommonUtils.isDecorator((PsiClass)element)) {
                        continue;
                    }
                    final CdiDiagramNode node = createNode(beanDescriptor, module);
                    if (node != null) {
                        addNodeAndDependencies(node, edges, diagramState, module);
                        final PsiModifierListOwner owner = ip.getOwner();
                        addNewEdge(edges, owner, new CdiInjectionPointEdge(node, targetNode, ip, injectedBeans.size() > 1));
                    }
                }
                // Resolved beans skip the fallback below.
                continue;
            }
            // No bean resolved: the fallback links the class of the declared type with the flag
            // set to true.
            addInjectionPointEdge(module, targetNode, ip, ip.getType(), edges, diagramState, true);
        }
    }

    private void addInjectionPointEdge(Module module, final CdiDiagramNode targetNode, final InjectionPointDescriptor ip,
                                       PsiType type, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                       DiagramState diagramState, final boolean unknown) {
        // When the type resolves to no class, no edge or node is added.
        final PsiClass sourcePsiClass = CdiCommonUtils.getOriginalPsiClass(type, module);
        if (sourcePsiClass != null) {
            final CdiDiagramNode sourceNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(sourcePsiClass), module);
            if (sourceNode != null) {
                final PsiModifierListOwner owner = ip.getOwner();
                // The edge is recorded before recursing; the second recursive call on targetNode
                // usually returns at once, since that node is being expanded already.
                addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, ip, unknown));
                addNodeAndDependencies(sourceNode, edges, diagramState, module);
                addNodeAndDependencies(targetNode, edges, diagramState, module);
            }
        }
    }

    private static boolean isContainerSpecificInjection(PsiClass sourcePsiClass) {
        // Compares with the CDI Event interface name; a class without a qualified name gives
        // false.
        return "javax.enterprise.event.Event".equals(sourcePsiClass.getQualifiedName());
    }

    /**
     * True only for class types for which CdiCommonUtils.resolveGenerics returns a non-empty
     * collection; primitives, arrays and null give false.
     */
    private static boolean isPsiClassTypeWithGenerics(final PsiType type) {
        if (type instanceof PsiClassType) {
            return CdiCommonUtils.resolveGenerics((PsiClassType)type).size() > 0;
        }
        return false;
    }

    @Override
    public void removeNode(final DiagramNode<CdiBeanDescriptor> node) {
        // Only records the removal and cancels a matching addition; the node and its edges stay in
        // the collections until the next rebuild skips the removed descriptor.
        final CdiBeanDescriptor beanDescriptor = node.getIdentifyingElement();
        myRemovedNodes.add(beanDescriptor);
        myAddedNodes.remove(beanDescriptor);
    }
}
