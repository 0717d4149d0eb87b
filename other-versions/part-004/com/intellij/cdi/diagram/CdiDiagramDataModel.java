/*
 * Builds the node and edge sets of a CDI bean dependency diagram rooted at one bean descriptor,
 * and lets the user draw new edges that write injection points or producer members into source.
 * updateDataModel starts at the root and at each user-added descriptor and calls
 * addNodeAndDependencies, which recurses through injected beans, injection points that consume the
 * bean, producer members and factory classes. Edges are collected in a MultiMap keyed by the PSI
 * element behind each dependency and committed at the end. The sets of added and removed
 * descriptors outlive refreshDataModel, which clears only nodes and edges before rebuilding.
 * createEdge asks the user for a dependency kind and inserts an annotated field or method into a
 * writable class.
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
import com.intellij.psi.codeStyle.SuggestedNameInfo;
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
 * Diagram model whose identifying elements are CDI bean descriptors; node and edge content is
 * rebuilt from PSI on each refresh, while user additions and removals are kept as descriptors.
 */
@SuppressWarnings("deprecation")
public class CdiDiagramDataModel extends DiagramDataModel<CdiBeanDescriptor> {

    /**
     * Current nodes; its membership checks stop recursion in addNodeAndDependencies and make
     * addElement return null for a node already shown.
     */
    private final Collection<DiagramNode<CdiBeanDescriptor>> myNodes = new HashSet<DiagramNode<CdiBeanDescriptor>>();
    /**
     * Filled from the collected MultiMap at the end of updateDataModel and by each edge createEdge
     * builds successfully.
     */
    private final Collection<DiagramEdge<CdiBeanDescriptor>> myEdges = new HashSet<DiagramEdge<CdiBeanDescriptor>>();

    /**
     * Descriptors the user removed; clearAll leaves them alone, so addNodeAndDependencies and
     * createNode keep rejecting them on later rebuilds.
     */
    private final Collection<CdiBeanDescriptor> myRemovedNodes = new HashSet<CdiBeanDescriptor>();
    /**
     * Descriptors added by hand; each becomes an extra starting point in updateDataModel.
     * addElement and removeNode move a descriptor between this set and myRemovedNodes, so it is
     * never in both.
     */
    private final Collection<CdiBeanDescriptor> myAddedNodes = new HashSet<CdiBeanDescriptor>();

    /**
     * Root of the diagram; updateDataModel calls getIdentifyingElement on it, so it must be
     * non-null before the first update.
     */
    private CdiBeanDescriptor myElement;

    /**
     * Only stores the root; no nodes exist until refreshDataModel or updateDataModel runs.
     */
    public CdiDiagramDataModel(Project project, DiagramProvider<CdiBeanDescriptor> provider, VirtualFile file, CdiBeanDescriptor descriptor) {
        super(project, provider);
        myElement = descriptor;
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
    public DiagramEdge<CdiBeanDescriptor> createEdge(@NotNull final DiagramNode<CdiBeanDescriptor> from, @NotNull final DiagramNode<CdiBeanDescriptor> to) {

        final CdiBeanDescriptor fromBean = from.getIdentifyingElement();
        final CdiBeanDescriptor toBean = to.getIdentifyingElement();

        // Only same-direction duplicates are caught here: source and target are both compared with
        // equals.
        for (DiagramEdge<CdiBeanDescriptor> edge : myEdges) {
            if (edge.getSource().equals(from) && edge.getTarget().equals(to)) {
                return null;
            }
        }

        // A side is creatable when it is a class descriptor backed by source, not a compiled
        // element. An editable target allows inject kinds, and an editable source allows produce
        // kinds.
        boolean toFieldIsCreatable = toBean instanceof CdiBeanPsiClassDescriptor && !(toBean.getIdentifyingElement() instanceof PsiCompiledElement);
        boolean fromFieldIsCreatable = fromBean instanceof CdiBeanPsiClassDescriptor && !(fromBean.getIdentifyingElement() instanceof PsiCompiledElement);

        // With neither side editable there is nothing to write, so the base model decides.
        if (!(toFieldIsCreatable || fromFieldIsCreatable)) {
            return super.createEdge(from, to);
        }

        // supported dependency types for this case
        final Set<CreateDependencyEdgeType> edgeTypes = new LinkedHashSet<CreateDependencyEdgeType>();
        // The LinkedHashSet keeps insertion order, which becomes the dialog order; inject kinds
        // precede produce kinds, so typeNames[0], the preselected entry, is INJECT_FIELD when the
        // target is editable and PRODUCE_FIELD otherwise.
        if (toFieldIsCreatable) {
            edgeTypes.add(CreateDependencyEdgeType.INJECT_FIELD);
            edgeTypes.add(CreateDependencyEdgeType.INJECT_METHOD);
        }
        if (fromFieldIsCreatable) {
            edgeTypes.add(CreateDependencyEdgeType.PRODUCE_FIELD);
            edgeTypes.add(CreateDependencyEdgeType.PRODUCE_METHOD);
        }

        // return if no types supported
        if (edgeTypes.size() <= 0) {
            return super.createEdge(from, to);
        }

        // ask user for dependency type
        Callable<CdiDiagramEdge> command = new Callable<CdiDiagramEdge>() {
            // Runs through DiagramAction.performCommand; maps each offered kind to its display
            // name for the dialog.
            public CdiDiagramEdge call() throws Exception {
                final String[] typeNames = ContainerUtil.map2Array(edgeTypes, String.class, new Function<CreateDependencyEdgeType, String>() {
                    public String fun(CreateDependencyEdgeType type) {
                        return type.getName();
                    }
                });
                // The result is an index into typeNames; a negative value means no choice was made
                // and the callable returns null.
                final int result =
                        Messages.showChooseDialog(CdiBundle.message("diagram.choose.dependency.type.message"),
                                CdiBundle.message("diagram.choose.dependency.type.title"), typeNames, typeNames[0], null);
                if (result >= 0) {
                    CdiDiagramEdge newEdge = null;
                    // Maps the chosen label back to its enum constant. Example: both sides
                    // editable gives the list INJECT_FIELD, INJECT_METHOD, PRODUCE_FIELD,
                    // PRODUCE_METHOD; picking index 2 calls createProducesEdge(from, to, false).
                    for (CreateDependencyEdgeType edgeType : CreateDependencyEdgeType.values()) {
                        if (edgeType.getName().equals(typeNames[result])) {
                            switch (edgeType) {
                                case INJECT_FIELD:
                                    newEdge = createInjectedEdge(from, to, false);
                                    break;
                                case INJECT_METHOD:
                                    newEdge = createInjectedEdge(from, to, true);
                                    break;
                                case PRODUCE_FIELD:
                                    newEdge = createProducesEdge(from, to, false);
                                    break;
                                case PRODUCE_METHOD:
                                    newEdge = createProducesEdge(from, to, true);
                                    break;
                            }
                        }

                    }

                    // newEdge stays null when the helper refused, for an unresolvable type or a
                    // file left read-only, and then nothing is recorded.
                    if (newEdge != null) {
                        myEdges.add(newEdge);
                        return newEdge;
                    }
                }
                return null;
            }
        };
        // The builder runs the callable under the command name given; its result, possibly null,
        // is the edge returned to the diagram.
        return DiagramAction.performCommand(getBuilder(), command, "CDI Dependencies", null);
    }

    @Nullable
    private static CdiInjectionPointEdge createInjectedEdge(DiagramNode<CdiBeanDescriptor> _from, DiagramNode<CdiBeanDescriptor> _to, boolean injectToMethod) {
        CdiBeanDescriptor fromBean = _from.getIdentifyingElement();
        CdiBeanDescriptor toBean = _to.getIdentifyingElement();

        PsiType fromType = fromBean.getType();
        PsiType toType = toBean.getType();

        if (fromType == null || !(toType instanceof PsiClassType)) {
            return null;
        }

        PsiClass toClass = ((PsiClassType) toType).resolve();
        if (toClass == null) {
            return null;
        }

        VirtualFile toFile = toClass.getContainingFile().getVirtualFile();
        // ensureFilesWritable is asked to make the file writable; if read-only files remain, no
        // member is inserted.
        if (toFile == null || ReadonlyStatusHandler.getInstance(toClass.getProject()).ensureFilesWritable(toFile).hasReadonlyFiles()) {
            return null;
        }

        Project project = toClass.getProject();
        JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(project);
        PsiElementFactory elementFactory = psiFacade.getElementFactory();
        JavaCodeStyleManager codeStyleManager = JavaCodeStyleManager.getInstance(project);

        // The flag selects an @Inject setter over an @Inject private field.
        PsiMember createdMember = (injectToMethod)
                ? createInjectedMethod(toClass, fromType, elementFactory, codeStyleManager)
                : createInjectedField(toClass, fromType, elementFactory, codeStyleManager);

        // The created member becomes the injection point of the edge; the last argument passes the
        // method flag through.
        return new CdiInjectionPointEdge(_from, _to, new InjectionPointDescriptor(createdMember), injectToMethod);
    }

    private static CdiProducerEdge createProducesEdge(DiagramNode<CdiBeanDescriptor> _from, DiagramNode<CdiBeanDescriptor> _to, boolean injectToMethod) {
        CdiBeanDescriptor fromBean = _from.getIdentifyingElement();
        CdiBeanDescriptor toBean = _to.getIdentifyingElement();

        PsiType fromType = fromBean.getType();
        PsiType toType = toBean.getType();

        if (toType == null || !(fromType instanceof PsiClassType)) {
            return null;
        }

        PsiClass targetClass = ((PsiClassType) fromType).resolve();
        if (targetClass == null) {
            return null;
        }

        VirtualFile targetFile = targetClass.getContainingFile().getVirtualFile();
        Project project = targetClass.getProject();
        if (targetFile == null || ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(targetFile).hasReadonlyFiles()) {
            return null;
        }

        JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(project);
        PsiElementFactory elementFactory = psiFacade.getElementFactory();
        JavaCodeStyleManager codeStyleManager = JavaCodeStyleManager.getInstance(project);

        // Despite its name, the flag here chooses a producer method over a producer field.
        PsiMember createdMember = (injectToMethod)
                ? createProducesMethod(targetClass, toType, elementFactory, codeStyleManager)
                : createProducesField(targetClass, toType, elementFactory, codeStyleManager);

        return new CdiProducerEdge(_from, _to, createdMember);
    }

    /**
     * Names the method "create" plus the capitalized suggested name, appending a counter while any
     * method of that name exists, inherited ones included. The counter appends to the
     * already-suffixed name: for a base "service" the tries are createService, createService1,
     * createService12.
     */
    private static PsiMember createProducesMethod(PsiClass aClass, PsiType type, PsiElementFactory elementFactory, JavaCodeStyleManager codeStyleManager) {
        SuggestedNameInfo nameInfo = codeStyleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type);
        String baseName = nameInfo.names[0];
        String methodName = "create" + StringUtil.capitalize(baseName);
        int i = 1;
        while (aClass.findMethodsByName(methodName, true).length != 0) {
            methodName += i++;
        }

        // The canonical text keeps the return type fully qualified; the generated body just
        // returns null.
        String text = "public " + type.getCanonicalText() + " " + methodName + "() {return null;}";
        PsiMethod method = elementFactory.createMethodFromText(text, aClass);
        PsiMethod addedMethod = (PsiMethod) aClass.add(method);

        PsiModifierList modifiers = addedMethod.getModifierList();
        modifiers.setModifierProperty(PsiModifier.PUBLIC, true);
        // The annotation is given by fully qualified name.
        modifiers.addAnnotation("javax.enterprise.inject.Produces");
        return addedMethod;
    }

    private static PsiField createInjectedField(@NotNull PsiClass aClass, @NotNull PsiType type, @NotNull PsiElementFactory elementFactory, @NotNull JavaCodeStyleManager codeStyleManager) {
        return createAnnotatedField(aClass, type, elementFactory, codeStyleManager, "javax.inject.Inject");
    }

    private static PsiField createProducesField(@NotNull PsiClass aClass, @NotNull PsiType type, @NotNull PsiElementFactory elementFactory, @NotNull JavaCodeStyleManager codeStyleManager) {
        return createAnnotatedField(aClass, type, elementFactory, codeStyleManager, "javax.enterprise.inject.Produces");
    }

    /**
     * Shared by injected and producer fields: picks a suggested field name, makes it unique
     * against inherited fields with the same growing suffix as the method helpers (service,
     * service1, service12), inserts it, then makes it private and annotates it.
     */
    private static PsiField createAnnotatedField(PsiClass aClass, PsiType type, PsiElementFactory elementFactory, JavaCodeStyleManager codeStyleManager, String annotationFQN) {
        String baseName = codeStyleManager.suggestVariableName(VariableKind.FIELD, null, null, type).names[0];
        String fieldName = baseName;
        int i = 1;
        while (aClass.findFieldByName(fieldName, true) != null) {
            fieldName += i++;
        }

        PsiField newField = elementFactory.createField(fieldName, type);
        // Later edits go to the element returned by add, the one now in the class, not to the
        // detached template.
        PsiField addedField = (PsiField) aClass.add(newField);

        PsiModifierList modifiers = addedField.getModifierList();
        // When the inserted field has no modifier list, it is returned as is, without private or
        // the annotation.
        if (modifiers != null) {
            modifiers.setModifierProperty(PsiModifier.PRIVATE, true);
            modifiers.addAnnotation(annotationFQN);
        }
        return addedField;
    }

    private static PsiMethod createInjectedMethod(@NotNull PsiClass aClass, @NotNull PsiType type, @NotNull PsiElementFactory elementFactory, @NotNull JavaCodeStyleManager codeStyleManager) {
        SuggestedNameInfo nameInfo = codeStyleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type);
        String baseName = nameInfo.names[0];
        String methodName = "set" + StringUtil.capitalize(baseName);
        int i = 1;
        while (aClass.findMethodsByName(methodName, true).length != 0) {
            methodName += i++;
        }

        PsiMethod method = elementFactory.createMethod(methodName, PsiType.VOID);
        PsiMethod addedMethod = (PsiMethod) aClass.add(method);
        // The parameter is added to the inserted copy, so it ends up in the class's tree; the
        // parameter reuses the unsuffixed base name.
        addedMethod.getParameterList().add(elementFactory.createParameter(baseName, type));

        PsiModifierList modifiers = addedMethod.getModifierList();
        modifiers.setModifierProperty(PsiModifier.PUBLIC, true);
        modifiers.addAnnotation("javax.inject.Inject");
        return addedMethod;
    }

    @NotNull
    public String getNodeName(DiagramNode<CdiBeanDescriptor> n) {
        String result = n.getTooltip();
        if (StringUtil.isEmptyOrSpaces(result)) {
            result = "Unknown";
        }
        return result;
    }

    @Override
    public DiagramNode<CdiBeanDescriptor> addElement(CdiBeanDescriptor descriptor) {
        if (descriptor != null) {
            myAddedNodes.add(descriptor);
            myRemovedNodes.remove(descriptor);
        }
        DiagramNode<CdiBeanDescriptor> node = new CdiDiagramNode(descriptor, getProvider());
        return myNodes.contains(node) ? null : node;
    }

    @Override
    public void refreshDataModel() {
        clearAll();
        updateDataModel();
    }

    /**
     * Leaves myAddedNodes and myRemovedNodes intact so user edits survive the rebuild.
     */
    private void clearAll() {
        myEdges.clear();
        myNodes.clear();
    }

    @NotNull
    public ModificationTracker getModificationTracker() {
        return PsiManager.getInstance(getProject()).getModificationTracker();
    }

    public void dispose() {
    }

    /**
     * The module comes from the root's PSI element; with no module, nothing is added, not even the
     * root. Each starting node gets a fresh DiagramState read from the builder, and edges reach
     * myEdges only after every walk finishes.
     */
    public void updateDataModel() {
        CdiDiagramNode rootNode = new CdiDiagramNode(myElement, getProvider());
        MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges = new MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>>();
        Module module = ModuleUtilCore.findModuleForPsiElement(myElement.getIdentifyingElement());

        if (module != null) {
            addNodeAndDependencies(rootNode, edges, new DiagramState(getBuilder()), module);
            for (CdiBeanDescriptor addedDescriptor : myAddedNodes) {
                CdiDiagramNode node = new CdiDiagramNode(addedDescriptor, getProvider());
                addNodeAndDependencies(node, edges, new DiagramState(getBuilder()), module);
            }

            // commit edges to data model
            myEdges.addAll(edges.values());
        }
    }

    /**
     * Returns at once for a node already present or a removed descriptor. Any other node is added,
     * but only class descriptors are expanded, and only for the categories enabled in the diagram
     * state.
     */
    private void addNodeAndDependencies(@NotNull CdiDiagramNode rootNode, @NotNull MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, @NotNull DiagramState diagramState, @NotNull Module module) {
        if (myNodes.contains(rootNode)) {
            return;
        }
        if (myRemovedNodes.contains(rootNode.getIdentifyingElement())) {
            return;
        }

        // The node is added before it is expanded, so a dependency cycle that leads back here hits
        // the contains check and stops.
        myNodes.add(rootNode);
        final CdiBeanDescriptor rootDescriptor = rootNode.getIdentifyingElement();
        if (!(rootDescriptor instanceof CdiBeanPsiClassDescriptor)) {
            return;
        }
        final PsiClass rootPsiClass = ((CdiBeanPsiClassDescriptor) rootDescriptor).getAnnotatedItem();

        // Injection-point edges go both ways: beans injected into the root, and classes that
        // inject the root.
        if (diagramState.isCategoryEnabled(CdiDiagramCategoryManager.INJECTION_POINTS)) {
            addInjectedNodes(module, rootNode, rootPsiClass, edges, diagramState);
            addOutjectedNodes(module, rootNode, rootPsiClass, edges, diagramState);
        }

        if (diagramState.isCategoryEnabled(CdiDiagramCategoryManager.PRODUCERS)) {
            addProduces(rootPsiClass, rootNode, module, edges, diagramState);
            addFactories(module, rootPsiClass, rootNode, edges, diagramState);
        }
    }

    /**
     * Finds every producer of the root's class type in the module and links each producer's
     * declaring class to the root, keyed by the producer member.
     */
    private void addFactories(Module module, PsiClass rootPsiClass, CdiDiagramNode rootNode, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState) {
        PsiClassType rootPsiClassType = JavaPsiFacade.getElementFactory(rootPsiClass.getProject()).createType(rootPsiClass);
        List<PsiMember> producers = CdiCommonUtils.getPsiTypeProducers(module, rootPsiClassType);
        for (PsiMember producer : producers) {
            PsiClass factoryClass = producer.getContainingClass();
            CdiDiagramNode sourceNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(factoryClass), module);
            if (sourceNode != null) {
                addNodeAndDependencies(sourceNode, edges, diagramState, module);
                addNewEdge(edges, producer, new CdiProducerEdge(sourceNode, rootNode, producer));
            }
        }
    }

    /**
     * Edges are grouped by the PSI element behind them; an edge equal to one already stored under
     * the same element is dropped, while equal edges under different elements are both kept.
     */
    private static void addNewEdge(@NotNull MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, @NotNull PsiElement producer, @NotNull DiagramEdge<CdiBeanDescriptor> edge) {
        Collection<DiagramEdge<CdiBeanDescriptor>> diagramEdges = edges.get(producer);
        for (DiagramEdge<CdiBeanDescriptor> diagramEdge : diagramEdges) {
            if (diagramEdge.equals(edge)) {
                return;
            }
        }
        edges.putValue(producer, edge);
    }

    /**
     * Producer fields are handled before producer methods; each links the root class to what it
     * produces.
     */
    private void addProduces(@NotNull PsiClass rootPsiClass, @NotNull CdiDiagramNode rootNode, Module module, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState) {
        for (PsiField field : CdiCommonUtils.getProducerFields(rootPsiClass)) {
            addProducesNode(rootNode, field, module, edges, diagramState);
        }
        for (PsiMethod method : CdiCommonUtils.getProducerMethods(rootPsiClass)) {
            addProducesNode(rootNode, method, module, edges, diagramState);
        }
    }

    /**
     * The producing member's descriptor is turned into a target node, possibly the produced
     * class's own node; the edge runs from the producing class node to that target.
     */
    private void addProducesNode(CdiDiagramNode producerNode, PsiMember producerMember, Module module, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState) {
        ProducerBeanDescriptor<? extends PsiMember> producerDescriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(producerMember);
        // The factory is expected to return a descriptor for every member found as a producer;
        // this holds only when assertions are enabled.
        assert producerDescriptor != null;
        CdiDiagramNode producerTarget = createNode(producerDescriptor, module);
        if (producerTarget != null) {
            addNodeAndDependencies(producerTarget, edges, diagramState, module);
            addNewEdge(edges, producerMember, new CdiProducerEdge(producerNode, producerTarget, producerMember));
        }
    }

    @Nullable
    private CdiDiagramNode createNode(CdiBeanDescriptor descriptor, Module module) {
        if (myRemovedNodes.contains(descriptor)) {
            return null;
        }

        if (descriptor instanceof CdiBeanPsiClassDescriptor) {
            return new CdiDiagramNode(descriptor, getProvider());
        }

        if (descriptor instanceof ProducerBeanDescriptor) {
            // check for generic types
            final PsiType type = descriptor.getType();
            if (!isPsiClassTypeWithGenerics(type)) {
                PsiClass psiClass = CdiCommonUtils.getOriginalPsiClass(descriptor.getType(), module);
                if (psiClass != null) {
                    CdiBeanPsiClassDescriptor cdiDescriptor = CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
                    // The replacement class descriptor is checked against removals separately,
                    // since the user may have removed the class rather than the producer.
                    return (myRemovedNodes.contains(cdiDescriptor)) ? null : new CdiDiagramNode(cdiDescriptor, getProvider());
                }
            }
        }

        return new CdiDiagramNode(descriptor, getProvider());
    }

    private void addOutjectedNodes(Module module, CdiDiagramNode rootAnnotatedNode, PsiClass rootPsiClass, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState) {
        // A decorator root is skipped, so no classes injecting it are drawn.
        if (CdiCommonUtils.isDecorator(rootPsiClass)) {
            return; // no delegate points for decorators
        }

        // Looks up every injection point in the module whose type matches the root's class type;
        // each owning class gets an edge from the root, keyed by the owner element.
        final PsiClassType psiClassType = JavaPsiFacade.getElementFactory(module.getProject()).createType(rootPsiClass);
        final Set<InjectionPointDescriptor> allInjectionPoints = CdiInjectionUtils.getInjectionPoints(module);
        final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClassType, allInjectionPoints);
        for (InjectionPointDescriptor ip : injectionPoints) {
            final PsiModifierListOwner owner = ip.getOwner();
            final PsiClass ipClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
            if (ipClass == null) {
                continue;
            }
            // Classes that are decorators are drawn here only when the decorators category is on.
            if (CdiCommonUtils.isDecorator(ipClass) && !diagramState.isCategoryEnabled(CdiDiagramCategoryManager.DECORATORS)) {
                continue;
            }
            final CdiDiagramNode ipNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(ipClass), module);
            if (ipNode != null) {
                addNodeAndDependencies(ipNode, edges, diagramState, module);
                addNewEdge(edges, owner, new CdiInjectionPointEdge(rootAnnotatedNode, ipNode, ip, false));
            }
        }
    }

    private void addInjectedNodes(@NotNull Module module, @NotNull CdiDiagramNode rootAnnotatedNode, @NotNull PsiClass rootPsiClass, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState) {
        // Walks the injection points declared in the root class and links each candidate bean to
        // the root.
        final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(rootPsiClass);
        for (final InjectionPointDescriptor ip : injectionPoints) {
            final PsiType injectionType = ip.getType();
            // The container-supplied InjectionPoint type is skipped only when unqualified; a
            // qualified one still goes through resolution.
            if ("javax.enterprise.inject.spi.InjectionPoint".equals(injectionType.getCanonicalText())
                    && ip.getQualifierAnnotations().length == 0) {
                continue;
            }
            final Set<CdiBeanDescriptor> injectionBeans = CdiInjectionUtils.getInjectedBeans(ip);
            if (injectionBeans.size() > 0) {
                for (CdiBeanDescriptor descriptor : injectionBeans) {
                    final PsiModifierListOwner element = descriptor.getIdentifyingElement();
                    // skip decorators
                    if (element instanceof PsiClass) {
                        if (CdiCommonUtils.isDecorator((PsiClass) element)) {
                            continue;
                        }
                    }
                    // add node for bean
                    CdiDiagramNode node = createNode(descriptor, module);
                    if (node != null) {
                        addNodeAndDependencies(node, edges, diagramState, module);
                        // The last argument is true when more than one bean matches this injection
                        // point.
                        addNewEdge(edges, ip.getOwner(), new CdiInjectionPointEdge(node, rootAnnotatedNode, ip, injectionBeans.size() > 1));
                    }
                }
            } else {

                // show injection points for unknown beans
                addInjectionPointEdge(module, rootAnnotatedNode, ip, ip.getType(), edges, diagramState, true);

            }

        }
    }

    /**
     * Links the class behind the given type to the root. The edge is stored before recursing; the
     * second addNodeAndDependencies call returns at once when reached from addInjectedNodes,
     * because the root is already in myNodes.
     */
    private void addInjectionPointEdge(Module module, CdiDiagramNode rootAnnotatedNode, InjectionPointDescriptor ip, PsiType type, MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor>> edges, DiagramState diagramState, boolean unknownBean) {
        final PsiClass psiClass = CdiCommonUtils.getOriginalPsiClass(type, module);
        if (psiClass != null) {
            final CdiDiagramNode ipNode = createNode(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass), module);
            if (ipNode != null) {
                final PsiModifierListOwner owner = ip.getOwner();
                addNewEdge(edges, owner, new CdiInjectionPointEdge(ipNode, rootAnnotatedNode, ip, unknownBean));
                addNodeAndDependencies(ipNode, edges, diagramState, module);
                addNodeAndDependencies(rootAnnotatedNode, edges, diagramState, module);
            }
        }
    }

    private static boolean isContainerSpecificInjection(PsiClass psiClass) {
        // True only when the class's qualified name is the CDI Event type.
        return "javax.enterprise.event.Event".equals(psiClass.getQualifiedName());
    }

    /**
     * True only for class types whose generic resolution gives a non-empty result; any other type,
     * null included, gives false.
     */
    private static boolean isPsiClassTypeWithGenerics(PsiType type) {
        if (type instanceof PsiClassType) {
            PsiClassType classType = (PsiClassType) type;
            return CdiCommonUtils.resolveGenerics(classType).size() > 0;
        }
        return false;
    }

    /**
     * Removal is only recorded here; the node leaves the diagram when the next rebuild skips its
     * descriptor.
     */
    public void removeNode(DiagramNode<CdiBeanDescriptor> node) {
        final CdiBeanDescriptor descriptor = node.getIdentifyingElement();
        myRemovedNodes.add(descriptor);
        myAddedNodes.remove(descriptor);
    }

}
