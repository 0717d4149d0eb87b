/*
 * Builds a CDI bean dependency graph for a diagram and lets the user draw edges that write
 * injection or producer members into Java source. The walk starts at one root bean and at any
 * beans the user added, and follows injection points and producers in both directions through
 * addNodeAndDependencies and its helpers, which call each other recursively. During a walk, edges
 * go into a MultiMap keyed by the PSI element that owns them and are copied into myEdges at the
 * end. The user's additions and removals are kept in their own sets, which survive
 * refreshDataModel; the node and edge sets are rebuilt on each refresh.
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
import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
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
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diagram model whose nodes are identified by CDI bean descriptors. It is rebuilt from PSI on
 * refresh and can edit PSI when an edge is drawn.
 */
public class CdiDiagramDataModel extends DiagramDataModel<CdiBeanDescriptor> {

    /**
     * Root bean of the diagram. Every rebuild starts its walk here.
     */
    private CdiBeanDescriptor myElement;
    /**
     * Nodes of the current graph. This set is cleared on refresh, and containing a node marks it
     * as already walked.
     */
    private final Collection<DiagramNode<CdiBeanDescriptor>> myNodes = new HashSet<DiagramNode<CdiBeanDescriptor>>();
    /**
     * Edges of the current graph, filled from the walk map and by edges the user draws.
     */
    private final Collection<DiagramEdge<CdiBeanDescriptor>> myEdges = new HashSet<DiagramEdge<CdiBeanDescriptor>>();
    /**
     * Descriptors the user removed. The walk and createNode check this set, so these beans stay
     * hidden across refreshes until addElement brings them back.
     */
    private final Collection<CdiBeanDescriptor> myRemovedNodes = new HashSet<CdiBeanDescriptor>();
    /**
     * Descriptors the user added. Each is walked as an extra root after myElement on every update.
     */
    private final Collection<CdiBeanDescriptor> myAddedNodes = new HashSet<CdiBeanDescriptor>();

    public CdiDiagramDataModel(final Project project,
                               final DiagramProvider<CdiBeanDescriptor> provider,
                               final VirtualFile file,
                               final CdiBeanDescriptor element) {
        super(project, provider);
        myElement = element;
    }

    @NotNull
    public Collection<DiagramNode<CdiBeanDescriptor>> getNodes() {
        return myNodes;
    }

    @NotNull
    public Collection<DiagramEdge<CdiBeanDescriptor>> getEdges() {
        return myEdges;
    }

    @Override
    public DiagramEdge<CdiBeanDescriptor> createEdge(@NotNull final DiagramNode<CdiBeanDescriptor> from,
                                                     @NotNull final DiagramNode<CdiBeanDescriptor> to) {
        // The user drags from one node to another. The code can add a member to the target class
        // that injects the source's type, or add a member to the source class that produces the
        // target's type.
        final CdiBeanDescriptor fromDescriptor = from.getIdentifyingElement();
        final CdiBeanDescriptor toDescriptor = to.getIdentifyingElement();
        // Drawing a second edge between the same pair of nodes does nothing and returns null.
        for (DiagramEdge<CdiBeanDescriptor> edge : myEdges) {
            if (edge.getSource().equals(from) && edge.getTarget().equals(to)) return null;
        }

        // Generating code needs a bean class with editable source, so compiled classes rule out
        // the matching choices. Injection edits the target class and production edits the source
        // class.
        final boolean isInjectable = toDescriptor instanceof CdiBeanPsiClassDescriptor && !(toDescriptor.getIdentifyingElement() instanceof PsiCompiledElement);
        final boolean isProducable = fromDescriptor instanceof CdiBeanPsiClassDescriptor && !(fromDescriptor.getIdentifyingElement() instanceof PsiCompiledElement);
        if (isInjectable || isProducable) {
            // Insertion order is kept, so inject choices come before produce choices and names[0]
            // is the default in the dialog.
            final Set<CreateDependencyEdgeType> types = new LinkedHashSet<CreateDependencyEdgeType>();
            if (isInjectable) {
                types.add(CreateDependencyEdgeType.INJECT_FIELD);
                types.add(CreateDependencyEdgeType.INJECT_METHOD);
            }
            if (isProducable) {
                types.add(CreateDependencyEdgeType.PRODUCE_FIELD);
                types.add(CreateDependencyEdgeType.PRODUCE_METHOD);
            }
            if (types.size() > 0) {
                // The dialog and the PSI edits run inside the callable, so that performCommand can
                // wrap them in one undoable command named "CDI Dependencies".
                final Callable<CdiDiagramEdge> callable = new Callable<CdiDiagramEdge>() {
                    public CdiDiagramEdge call() throws Exception {
                        final String[] names = ContainerUtil.map2Array(types, String.class, new Function<CreateDependencyEdgeType, String>() {
                            public String fun(CreateDependencyEdgeType type) {
                                return type.getName();
                            }
                        });
                        // showChooseDialog returns the index of the chosen name, or a negative
                        // value if the dialog is cancelled, and in that case no edge is made.
                        final int i = Messages.showChooseDialog(CdiBundle.message("diagram.choose.dependency.type.message"),
                                CdiBundle.message("diagram.choose.dependency.type.title"),
                                names, names[0], null);
                        if (i >= 0) {
                            CdiDiagramEdge edge = null;
                            // The chosen label is mapped back to its enum constant by comparing
                            // names, so each constant's getName must be unique.
                            for (CreateDependencyEdgeType edgeType : CreateDependencyEdgeType.values()) {
                                if (edgeType.getName().equals(names[i])) {
                                    switch (edgeType) {
                                        case INJECT_FIELD:
                                            edge = createInjectedEdge(from, to, false);
                                            break;
                                        case INJECT_METHOD:
                                            edge = createInjectedEdge(from, to, true);
                                            break;
                                        case PRODUCE_FIELD:
                                            edge = createProducesEdge(from, to, false);
                                            break;
                                        case PRODUCE_METHOD:
                                            edge = createProducesEdge(from, to, true);
                                            break;
                                    }
                                }
                            }

                            // The helpers return null when the type doesn't resolve or the file
                            // can't be made writable. In that case nothing is added and the
                            // command returns null.
                            if (edge != null) {
                                myEdges.add(edge);
                                return edge;
                            }
                        }

                        return null;
                    }
                };

                 return DiagramAction.performCommand(getBuilder(), callable, "CDI Dependencies", null, new PsiElement[0]);
            }

        }

        // When neither class can be edited, the base model decides.
        return super.createEdge(from, to);
    }

    @Nullable
    private static CdiInjectionPointEdge createInjectedEdge(DiagramNode<CdiBeanDescriptor> from, DiagramNode<CdiBeanDescriptor> to, boolean isMethod) {
        // Adds a field or setter to the target's class that injects the source bean's type. For a
        // source of type Foo and isMethod false, the result is a private @Inject field named from
        // Foo in the target class.
        final PsiType fromType = from.getIdentifyingElement().getType();
        final PsiType toType = to.getIdentifyingElement().getType();

        // The target type must resolve to a class, because the new member goes into it. The source
        // type only has to exist, since it becomes the member's type.
        if (fromType != null && toType instanceof PsiClassType) {
            PsiClass toClass = ((PsiClassType) toType).resolve();
            if (toClass != null) {
                final VirtualFile file = toClass.getContainingFile().getVirtualFile();
                // ensureFilesWritable may ask to check out or unlock the file. If it stays
                // read-only, no PSI is changed and null is returned.
                if (file != null && !ReadonlyStatusHandler.getInstance(toClass.getProject()).ensureFilesWritable(file).hasReadonlyFiles()) {

                    final PsiElementFactory elementFactory = JavaPsiFacade.getInstance(toClass.getProject()).getElementFactory();
                    final JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(toClass.getProject());

                    PsiMember psiMember = isMethod
                            ? createInjectedMethod(toClass, fromType, elementFactory, styleManager)
                            : createInjectedField(toClass, fromType, elementFactory, styleManager);
                    return new CdiInjectionPointEdge(from, to, new InjectionPointDescriptor(psiMember), isMethod);
                }
            }
        }

        return null;
    }

    private static CdiProducerEdge createProducesEdge(DiagramNode<CdiBeanDescriptor> from, DiagramNode<CdiBeanDescriptor> to, boolean isMethod) {
        // This is the mirror of createInjectedEdge. The producer member goes into the source
        // bean's class and has the target bean's type, so the edge reads as the source producing
        // the target.
        final PsiType fromType = from.getIdentifyingElement().getType();
        final PsiType toType = to.getIdentifyingElement().getType();

        if (toType != null && fromType instanceof PsiClassType) {
            PsiClass fromClass = ((PsiClassType) fromType).resolve();
            if (fromClass != null) {
                final VirtualFile file = fromClass.getContainingFile().getVirtualFile();
                final Project project = fromClass.getProject();
                if (file != null && !ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(file).hasReadonlyFiles()) {
                    final PsiElementFactory elementFactory = JavaPsiFacade.getInstance(project).getElementFactory();
                    final JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(project);

                    PsiMember psiMember = isMethod
                            ? createProducesMethod(fromClass, toType, elementFactory, styleManager)
                            : createProducesField(fromClass, toType, elementFactory, styleManager);
                    return new CdiProducerEdge(from, to, psiMember);
                }
            }
        }

        return null;
    }

    private static PsiMember createProducesMethod(PsiClass containingClass, PsiType type, PsiElementFactory elementFactory, JavaCodeStyleManager styleManager) {
        // The method name comes from the suggested parameter name. For type Foo, the suggestion
        // "foo" gives "createFoo".
        String paramName = styleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type).names[0];
        String methodName = "create" + StringUtil.capitalize(paramName);

        // Methods from superclasses count as clashes too. Suffixes pile up instead of counting:
        // "createFoo" becomes "createFoo1", then "createFoo12", then "createFoo123".
        for (int i = 1; containingClass.findMethodsByName(methodName, true).length != 0; methodName += i++) {
        }

        // Parsing the method with containingClass as context lets the type's canonical text
        // resolve against that class.
        PsiMethod psiMethod = elementFactory.createMethodFromText("public " + type.getCanonicalText() + " " +  methodName + "() {return null;}", containingClass);

        // The modifiers are changed on the copy returned by add, which is the element inside the
        // class. Editing psiMethod would only change the detached template.
        PsiMethod newMethod = (PsiMethod) containingClass.add(psiMethod);
        final PsiModifierList modifierList = newMethod.getModifierList();
        modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
        modifierList.addAnnotation("javax.enterprise.inject.Produces");

        return newMethod;
    }

    private static PsiField createInjectedField(@NotNull PsiClass containingClass, @NotNull PsiType type, @NotNull PsiElementFactory elementFactory, @NotNull JavaCodeStyleManager styleManager) {
        return createAnnotatedField(containingClass, type, elementFactory, styleManager, "javax.inject.Inject");
    }

    private static PsiField createProducesField(@NotNull PsiClass containingClass, @NotNull PsiType type, @NotNull PsiElementFactory elementFactory, @NotNull JavaCodeStyleManager styleManager) {
        return createAnnotatedField(containingClass, type, elementFactory, styleManager, "javax.enterprise.inject.Produces");
    }

    private static PsiField createAnnotatedField(PsiClass containingClass, PsiType type, PsiElementFactory elementFactory, JavaCodeStyleManager styleManager, String annotation) {
        // Uses the same clash rule as the methods, so inherited fields count too. The suggested
        // "foo" becomes "foo1", then "foo12", and so on.
        String name = styleManager.suggestVariableName(VariableKind.FIELD, null, null, type).names[0];
        int i = 1;

        while (containingClass.findFieldByName(name, true) != null) {
            name += i++;
        }

        final PsiField psiField = elementFactory.createField(name, type);
        // As with the methods, only the element returned by add belongs to the class, so the
        // modifiers are set on that element.
        PsiField result = (PsiField) containingClass.add(psiField);

        final PsiModifierList list = result.getModifierList();
        // If there is no modifier list, the field is left without the private modifier and without
        // the annotation.
        if (list != null) {
            list.setModifierProperty(PsiModifier.PRIVATE, true);
            list.addAnnotation(annotation);
        }

        return result;
    }

    private static PsiMethod createInjectedMethod(@NotNull PsiClass containingClass, @NotNull PsiType type, @NotNull PsiElementFactory elementFactory, @NotNull JavaCodeStyleManager styleManager) {
        // For type Foo this makes "setFoo(Foo foo)". Only the method name gets a suffix when there
        // is a clash, so the parameter name stays the raw suggestion.
        String paramName = styleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type).names[0];
        String methodName = "set" + StringUtil.capitalize(paramName);

        for (int i = 1; containingClass.findMethodsByName(methodName, true).length != 0; methodName += i++) {
        }
        // The method is added to the class with an empty parameter list first. The parameter is
        // then added to the inserted copy, so it lands in the real class.
        final PsiMethod psiMethod = elementFactory.createMethod(methodName, PsiType.VOID);
        PsiMethod method = (PsiMethod) containingClass.add(psiMethod);
        method.getParameterList().add(elementFactory.createParameter(paramName, type));

        final PsiModifierList modifierList = method.getModifierList();
        modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
        modifierList.addAnnotation("javax.inject.Inject");
        return method;
    }

    @NotNull
    public String getNodeName(DiagramNode<CdiBeanDescriptor> node) {
        // Shows the node's tooltip as its name, and falls back to "Unknown" when the tooltip is
        // null, empty or only spaces.
        String name = node.getTooltip();
        return StringUtil.isEmptyOrSpaces(name) ? "Unknown" : name;
    }

    @Override
    public DiagramNode<CdiBeanDescriptor> addElement(final CdiBeanDescriptor element) {
        // Recording the element here makes it a walk root on later updates and cancels an earlier
        // removal. A null element skips this bookkeeping but is still wrapped in a node.
        if (element != null) {
            myAddedNodes.add(element);
            myRemovedNodes.remove(element);
        }
        DiagramNode<CdiBeanDescriptor> node = new CdiDiagramNode(element, getProvider());
        // Returns null when an equal node is already shown, so the caller adds nothing twice.
        return myNodes.contains(node) ? null : node;
    }

    @Override
    public void refreshDataModel() {
        // The sets must be cleared before rebuilding. addNodeAndDependencies stops at any node
        // already in myNodes, so without clearing, a refresh would walk nothing and stale edges
        // would stay.
        clearAll();
        updateDataModel();
    }

    private void clearAll() {
        myEdges.clear();
        myNodes.clear();
    }

    @NotNull
    public ModificationTracker getModificationTracker() {
        // Uses the project-wide PSI tracker, so any PSI change anywhere in the project marks the
        // diagram as out of date.
        return PsiManager.getInstance(getProject()).getModificationTracker();
    }

    public void dispose() {

    }

    public void updateDataModel() {

        CdiDiagramNode classNode = new CdiDiagramNode(myElement, getProvider());

        // One map is shared by all the walks in this update, so an edge found from the root and
        // again from an added bean is stored only once.
        final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> map = new MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>>();

        // If the root's PSI belongs to no module, nothing is built, and beans the user added are
        // not shown either.
        final Module module = ModuleUtilCore.findModuleForPsiElement(myElement.getIdentifyingElement());
        if (module != null) {
            // Each root gets its own DiagramState, read from the builder, which tells the walk
            // which categories are turned on.
            addNodeAndDependencies(classNode, map, new DiagramState(getBuilder()), module);

            for (CdiBeanDescriptor beanDescriptor : myAddedNodes) {
                classNode = new CdiDiagramNode(beanDescriptor, getProvider());
                addNodeAndDependencies(classNode, map, new DiagramState(getBuilder()), module);
            }

            // map.values() gathers the edges of every owner into the node-owned edge set.
            myEdges.addAll(map.values());
        }
    }

    private void addNodeAndDependencies(@NotNull CdiDiagramNode classNode,
                                       @NotNull MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                       @NotNull DiagramState diagramState,
                                       @NotNull Module module) {
        // Adding the node before walking its neighbours is what ends the recursion. A cycle that
        // comes back to this node hits the contains check and returns.
        if (myNodes.contains(classNode)) return;
        if (myRemovedNodes.contains(classNode.getIdentifyingElement())) return;

        myNodes.add(classNode);

        final CdiBeanDescriptor beanDescriptor = classNode.getIdentifyingElement();
        // Only class beans are expanded. Other descriptors, such as producer nodes left as they
        // are by createNode, become leaves.
        if (beanDescriptor instanceof CdiBeanPsiClassDescriptor) {
            final PsiClass psiClass = ((CdiBeanPsiClassDescriptor)beanDescriptor).getAnnotatedItem();

            // Turning off the injection category hides both directions: the beans this class
            // injects, and the classes that inject this class.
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

    private void addFactories(final Module module,
                              final PsiClass psiClass,
                              final CdiDiagramNode targetNode,
                              final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                              final DiagramState diagramState) {

        // Finds fields and methods in the module that produce this class's type. Each one's
        // declaring class becomes a source node, with a producer edge pointing at this class.
        final PsiClassType type = JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);

        final List<PsiMember> producers = CdiCommonUtils.getPsiTypeProducers(module, type);
        for (final PsiMember producer : producers) {
            final PsiClass containingClass = producer.getContainingClass();

            // The descriptor is built from containingClass, the class that declares the producer.
            // So the edge starts at that bean class, not at a node for the producer member.
            final CdiDiagramNode sourceNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(containingClass), module);
            if (sourceNode != null) {
                addNodeAndDependencies(sourceNode, edges, diagramState, module);
                addNewEdge(edges, producer, new CdiProducerEdge(sourceNode, targetNode, producer));
            }
        }
    }

    private static void addNewEdge(@NotNull MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                            @NotNull PsiElement owner,
                            @NotNull DiagramEdge<CdiBeanDescriptor> edge) {

        // Only edges stored under the same owner are compared. An equal edge under a different
        // owner is still added, and the final set of edges decides if it is a duplicate.
        final Collection<DiagramEdge<CdiBeanDescriptor>> edgeCollection = edges.get(owner);
        for (DiagramEdge<CdiBeanDescriptor> e : edgeCollection) {
            if (e.equals(edge)) {
                return;
            }
        }

        edges.putValue(owner, edge);
    }

    private void addProduces(@NotNull PsiClass psiClass,
                             @NotNull CdiDiagramNode sourceNode,
                             Module module,
                             MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                             DiagramState diagramState) {

        // These are the producer fields and methods declared in this class. Each produced type
        // becomes a node that this class points to.
        for (PsiField psiField : CdiCommonUtils.getProducerFields(psiClass)) {
            addProducesNode(sourceNode, psiField, module, edges, diagramState);
        }

        for (PsiMethod psiMethod : CdiCommonUtils.getProducerMethods(psiClass)) {
            addProducesNode(sourceNode, psiMethod, module, edges, diagramState);
        }
    }

    private void addProducesNode(CdiDiagramNode sourceNode, PsiMember psiMember, Module module, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState) {
        // The assert assumes that every member returned by getProducerFields or getProducerMethods
        // yields a producer descriptor.
        final ProducerBeanDescriptor<? extends PsiMember> producerDescriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiMember);
        assert producerDescriptor != null;
        // createNode may turn the producer into the node of the produced class, so the edge points
        // at that bean class when its type resolves.
        final CdiDiagramNode targetNode = createNode(producerDescriptor, module);
        if (targetNode != null) {
            addNodeAndDependencies(targetNode, edges, diagramState, module);

            final CdiProducerEdge edge = new CdiProducerEdge(sourceNode, targetNode, psiMember);
            addNewEdge(edges, psiMember, edge);
        }
    }

    @Nullable
    private CdiDiagramNode createNode(final CdiBeanDescriptor descriptor, final Module module) {
        // Returns null for removed beans, so callers add neither the node nor its edge.
        if (myRemovedNodes.contains(descriptor)) return null;

        if (descriptor instanceof CdiBeanPsiClassDescriptor) {
            return new CdiDiagramNode(descriptor, getProvider());
        } else if (descriptor instanceof ProducerBeanDescriptor) {

            // A producer of a plain type such as Foo is shown as the class node of Foo, so that it
            // merges with Foo's own bean node. For example, a method returning Foo is drawn as an
            // edge to Foo.
            PsiType type = descriptor.getType();
            // For class types whose resolveGenerics result is not empty, the producer descriptor
            // itself is kept as the node, because the produced type is not mapped to a class.
            if (!isPsiClassTypeWithGenerics(type)) {
                final PsiClass originalPsiClass = CdiCommonUtils.getOriginalPsiClass(descriptor.getType(), module);
                if (originalPsiClass != null) {
                    final CdiBeanPsiClassDescriptor cdiBeanDescriptor = CdiDescriptorsFactory.createCdiBeanDescriptor(originalPsiClass);
                    // Checks the removed set again with the class descriptor, because the user may
                    // have removed Foo's node even though the producer wasn't removed.
                    return myRemovedNodes.contains(cdiBeanDescriptor) ? null : new CdiDiagramNode(cdiBeanDescriptor, getProvider());
                }
            }
        }

        // This is reached when the produced type has generics, when no class is found for it, or
        // when the descriptor is neither kind. The descriptor itself becomes the node.
        return new CdiDiagramNode(descriptor, getProvider());
    }

    private void addOutjectedNodes(Module module,
                                   CdiDiagramNode sourceNode,
                                   PsiClass psiClass,
                                   MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                   DiagramState diagramState) {
        // A decorator is not used as a source of injected beans here, so no classes that inject it
        // are looked up.
        if (CdiCommonUtils.isDecorator(psiClass)) return;

        final PsiClassType psiClassType = JavaPsiFacade.getElementFactory(module.getProject()).createType(psiClass);

        // All injection points of the module are collected and then narrowed to those matching
        // this class's type. This scans the whole module for every class walked.
        final Set<InjectionPointDescriptor> allInjectionPoints = CdiInjectionUtils.getInjectionPoints(module);
        final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClassType, allInjectionPoints);

        for (final InjectionPointDescriptor ip : injectionPoints) {
            final PsiModifierListOwner owner = ip.getOwner();

            // The class that declares the injection point becomes the target. Points with no
            // enclosing class are skipped.
            final PsiClass containingClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
            // An injecting decorator is shown only when the decorators category is turned on.
            if (containingClass != null && (!CdiCommonUtils.isDecorator(containingClass) || diagramState.isCategoryEnabled(CdiDiagramCategoryManager.DECORATORS))) {
                final CdiDiagramNode targetNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(containingClass), module);
                if (targetNode != null) {
                    addNodeAndDependencies(targetNode, edges, diagramState, module);
                    // The edge is keyed by the injecting field, method or parameter. The last
                    // argument is false because this edge comes from the class side.
                    addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, ip, false));
                }
            }
        }
    }

    private void addInjectedNodes(@NotNull Module module,
                                  @NotNull CdiDiagramNode targetNode,
                                  @NotNull PsiClass psiClass,
                                  MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges,
                                  DiagramState diagramState) {
        // Lists the injection points declared in this class. For each, it finds the bean classes
        // that fill it and draws an edge from each such bean to this class.
        final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClass);
        for (InjectionPointDescriptor ip : injectionPoints) {
            // unqualified InjectionPoint injections are skipped
            if (!"javax.enterprise.inject.spi.InjectionPoint".equals(ip.getType().getCanonicalText()) || ip.getQualifierAnnotations().length > 0) {
                // If the point resolves to beans, an edge is drawn from each one. If it resolves
                // to none, the else branch falls back to the declared type's class.
                final Set<CdiBeanDescriptor> beanDescriptors = CdiInjectionUtils.getInjectedBeans(ip);
                if (beanDescriptors.size() > 0) {
                    for (CdiBeanDescriptor beanDescriptor : beanDescriptors) {
                        final PsiModifierListOwner identifyingElement = beanDescriptor.getIdentifyingElement();
                        // Decorator classes found as injected beans are skipped, so decorators
                        // don't show up as suppliers.
                        if (identifyingElement instanceof PsiClass && CdiCommonUtils.isDecorator((PsiClass)identifyingElement)) {
                            continue;
                        }

                        CdiDiagramNode sourceNode = createNode(beanDescriptor, module);
                        if (sourceNode != null) {
                            addNodeAndDependencies(sourceNode, edges, diagramState, module);
                            PsiModifierListOwner owner = ip.getOwner();
                            // The last argument is true when the point resolves to more than one
                            // bean. For two candidate beans, both edges get true.
                            addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, ip, beanDescriptors.size() > 1));
                        }
                    }
                } else {
                    // When no bean matches, the edge still comes from the class of the declared
                    // type, with the last argument set to true.
                    addInjectionPointEdge(module, targetNode, ip, ip.getType(), edges, diagramState, true);
                }
            }
        }
    }

    private void addInjectionPointEdge(Module module, CdiDiagramNode targetNode, InjectionPointDescriptor descriptor, PsiType type, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState, boolean unknownBean) {
        // getOriginalPsiClass maps the type to a class in the module. If there is none, no node or
        // edge is added.
        PsiClass sourcePsiClass = CdiCommonUtils.getOriginalPsiClass(type, module);
        if (sourcePsiClass != null) {
            CdiDiagramNode sourceNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(sourcePsiClass), module);
            if (sourceNode != null) {
                final PsiModifierListOwner owner = descriptor.getOwner();
                // Here the edge is stored before the source is walked, while the other paths walk
                // the source first. The order makes no difference to the final edge set.
                addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, descriptor, unknownBean));
                addNodeAndDependencies(sourceNode, edges, diagramState, module);
                addNodeAndDependencies(targetNode, edges, diagramState, module);
            }
        }
    }

    private static boolean isContainerSpecificInjection(final PsiClass sourcePsiClass) {
        return "javax.enterprise.event.Event".equals(sourcePsiClass.getQualifiedName());
    }

    private static boolean isPsiClassTypeWithGenerics(final PsiType type) {
        if (type instanceof PsiClassType) {
            // Returns true only for class types whose resolveGenerics map is not empty. Primitive
            // types, array types and null give false.
            return CdiCommonUtils.resolveGenerics((PsiClassType)type).size() > 0;
        }

        return false;
    }

    /**
     * Only the bookkeeping sets change here. The node and its edges go away on the next rebuild,
     * when addNodeAndDependencies and createNode see the removed descriptor and skip it.
     */
    public void removeNode(final DiagramNode<CdiBeanDescriptor> node) {
        final CdiBeanDescriptor identifyingElement = node.getIdentifyingElement();
        myRemovedNodes.add(identifyingElement);
        // Taking it out of the added set stops a bean the user added from coming back as an extra
        // root.
        myAddedNodes.remove(identifyingElement);
    }


}
