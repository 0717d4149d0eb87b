/*
 * Builds and maintains a graph of CDI beans for a diagram, starting from one root bean descriptor
 * and following its injection points and producers recursively within the root's module. Nodes and
 * edges sit in hash sets that each refresh clears and rebuilds. Descriptors the user added or
 * removed are kept in two separate sets, so a rebuild keeps those choices. During a rebuild, edges
 * are first grouped in a MultiMap keyed by the PSI member that owns them, which drops duplicates
 * before they reach the edge set. When the user draws an edge by hand, createEdge writes a new
 * inject or produces field or method into source code inside a write command.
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
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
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
import com.intellij.psi.PsiTypes;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.psi.codeStyle.VariableKind;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.cdi.constants.CdiAnnoConstants.INJECT_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.PRODUCES_ANNOTATION;
import static com.intellij.cdi.constants.CdiClassesConstants.INJECTION_POINT_CLASS;
import static com.intellij.cdi.diagram.actions.CreateDependencyEdgeType.INJECT_FIELD;
import static com.intellij.cdi.diagram.actions.CreateDependencyEdgeType.INJECT_METHOD;
import static com.intellij.cdi.diagram.actions.CreateDependencyEdgeType.PRODUCE_FIELD;
import static com.intellij.cdi.diagram.actions.CreateDependencyEdgeType.PRODUCE_METHOD;
import static com.intellij.cdi.manager.CdiDescriptorsFactory.createCdiBeanDescriptor;
import static com.intellij.cdi.manager.CdiDescriptorsFactory.createProducerCdiBeanDescriptor;
import static com.intellij.cdi.utils.CdiCommonUtils.getOriginalPsiClass;
import static com.intellij.cdi.utils.CdiCommonUtils.getPsiTypeProducers;
import static com.intellij.cdi.utils.CdiCommonUtils.isDecorator;
import static com.intellij.cdi.utils.CdiCommonUtils.resolveGenerics;
import static com.intellij.openapi.util.text.StringUtil.isEmptyOrSpaces;

public class CdiDiagramDataModel extends DiagramDataModel<CdiBeanDescriptor<?>> {
    /**
     * Root descriptor from the constructor; every rebuild starts here, and the module containing
     * its element limits all lookups.
     */
    private final CdiBeanDescriptor<?> myElement;
    /**
     * Holds nodes reachable from the root or from user-added descriptors; addNodeAndDependencies
     * also uses it as the visited set that stops recursion on cycles.
     */
    private final Collection<DiagramNode<CdiBeanDescriptor<?>>> myNodes = new HashSet<>();
    private final Collection<DiagramEdge<CdiBeanDescriptor<?>>> myEdges = new HashSet<>();
    /**
     * Descriptors the user removed; createNode and addNodeAndDependencies skip them, so they stay
     * hidden across refreshes until addElement brings them back.
     */
    private final Collection<CdiBeanDescriptor<?>> myRemovedNodes = new HashSet<>();
    /**
     * Descriptors the user added explicitly; updateDataModel expands each one after the root, so
     * they survive refreshes.
     */
    private final Collection<CdiBeanDescriptor<?>> myAddedNodes = new HashSet<>();

    public CdiDiagramDataModel(Project project, DiagramProvider<CdiBeanDescriptor<?>> diagramProvider, VirtualFile file, CdiBeanDescriptor<?> element) {
        super(project, diagramProvider);
        myElement = element;
    }

    @Override
    public @NotNull Collection<DiagramNode<CdiBeanDescriptor<?>>> getNodes() {
        return myNodes;
    }

    @Override
    public @NotNull Collection<DiagramEdge<CdiBeanDescriptor<?>>> getEdges() {
        return myEdges;
    }

    @Override
    public DiagramEdge<CdiBeanDescriptor<?>> createEdge(@NotNull DiagramNode<CdiBeanDescriptor<?>> from, @NotNull DiagramNode<CdiBeanDescriptor<?>> to) {
        CdiBeanDescriptor<?> fromDescriptor = from.getIdentifyingElement();
        CdiBeanDescriptor<?> toDescriptor = to.getIdentifyingElement();
        // If an edge already joins these two nodes in this direction, returns null so no second
        // member is written into source.
        for (DiagramEdge<CdiBeanDescriptor<?>> edge : myEdges) {
            if (edge.getSource().equals(from) && edge.getTarget().equals(to))
                return null;
        }
        // The target must be a class-backed bean in source, not compiled, because an inject member
        // is written into the target's class. Produce options likewise need a source-backed source
        // class.
        boolean isInjectable = toDescriptor instanceof CdiBeanPsiClassDescriptor && !(toDescriptor.getIdentifyingElement() instanceof PsiCompiledElement);
        boolean isProducable = fromDescriptor instanceof CdiBeanPsiClassDescriptor && !(fromDescriptor.getIdentifyingElement() instanceof PsiCompiledElement);
        // When neither class can be edited, falls back to the default edge creation of the base
        // model.
        if (!(isInjectable || isProducable)) {
            return super.createEdge(from, to);
        }
        // LinkedHashSet keeps insertion order, so inject options are listed before produce options
        // and names[0], the default choice, is the first allowed option.
        Set<CreateDependencyEdgeType> types = new LinkedHashSet<>();
        if (isInjectable) {
            types.add(INJECT_FIELD);
            types.add(INJECT_METHOD);
        }
        if (isProducable) {
            types.add(PRODUCE_FIELD);
            types.add(PRODUCE_METHOD);
        }
        String[] names = ContainerUtil.map2Array(types, String.class, CreateDependencyEdgeType::getName);
        // Returns the index of the chosen name, or a negative value when the dialog is cancelled,
        // in which case no edge is made.
        int i = Messages.showChooseDialog(CdiBundle.message("diagram.choose.dependency.type.message"),
                CdiBundle.message("diagram.choose.dependency.type.title"), names, names[0], null);
        if (i >= 0) {
            CdiDiagramEdge edge = null;
            // Maps the chosen label back to its enum constant by name. Example: only the target is
            // editable, so names holds the inject-field and inject-method labels; choosing index 1
            // matches INJECT_METHOD and calls createInjectedEdge with isMethod true.
            for (CreateDependencyEdgeType edgeType : CreateDependencyEdgeType.values()) {
                if (edgeType.getName().equals(names[i])) {
                    edge = switch (edgeType) {
                        case INJECT_FIELD -> createInjectedEdge(from, to, false);
                        case INJECT_METHOD -> createInjectedEdge(from, to, true);
                        case PRODUCE_FIELD -> createProducesEdge(from, to, false);
                        case PRODUCE_METHOD -> createProducesEdge(from, to, true);
                    };
                }
            }
            // edge stays null when a file could not be made writable, a type did not resolve, or
            // no injection point descriptor could be built; nothing is then added.
            if (edge != null) {
                myEdges.add(edge);
                return edge;
            }
        }
        return null;
    }

    /**
     * Writes into the target's class a member that injects the source's type, so the edge means
     * that the target depends on the source. The target type must resolve to a class, and its file
     * must be made writable through ReadonlyStatusHandler; otherwise returns null.
     */
    private static @Nullable CdiInjectionPointEdge createInjectedEdge(DiagramNode<CdiBeanDescriptor<?>> from,
            DiagramNode<CdiBeanDescriptor<?>> to, boolean isMethod) {
        PsiType fromType = from.getIdentifyingElement().getType();
        PsiType toType = to.getIdentifyingElement().getType();
        if (fromType != null && toType instanceof PsiClassType) {
            final PsiClass toClass = ((PsiClassType) toType).resolve();
            if (toClass != null) {
                VirtualFile file = toClass.getContainingFile().getVirtualFile();
                if (file != null &&
                            !ReadonlyStatusHandler.getInstance(toClass.getProject())
                                .ensureFilesWritable(Collections.singletonList(file)).hasReadonlyFiles()) {
                    final PsiElementFactory elementFactory = JavaPsiFacade.getInstance(toClass.getProject()).getElementFactory();
                    final JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(toClass.getProject());
                    final PsiMember psiMember = isMethod
                                                        ? createInjectedMethod(toClass, fromType, elementFactory, styleManager)
                                                        : createInjectedField(toClass, fromType, elementFactory, styleManager);
                    // The edge is built from a descriptor of the new member; when no descriptor
                    // can be made, the method returns null.
                    InjectionPointDescriptor descriptor = InjectionPointDescriptor.of(psiMember);
                    if (descriptor != null)
                        return new CdiInjectionPointEdge(from, to, descriptor, isMethod);
                }
            }
        }
        return null;
    }

    /**
     * Writes into the source's class a producer field or method whose type is the target's type.
     * After the writability check passes it always returns an edge.
     */
    private static CdiProducerEdge createProducesEdge(DiagramNode<CdiBeanDescriptor<?>> from,
            DiagramNode<CdiBeanDescriptor<?>> to, boolean isMethod) {
        PsiType fromType = from.getIdentifyingElement().getType();
        PsiType toType = to.getIdentifyingElement().getType();
        if (toType != null && fromType instanceof PsiClassType) {
            final PsiClass fromClass = ((PsiClassType) fromType).resolve();
            if (fromClass != null) {
                VirtualFile file = fromClass.getContainingFile().getVirtualFile();
                Project project = fromClass.getProject();
                if (file != null && !ReadonlyStatusHandler.getInstance(project)
                                            .ensureFilesWritable(Collections.singletonList(file)).hasReadonlyFiles()) {
                    final PsiElementFactory elementFactory = JavaPsiFacade.getInstance(project).getElementFactory();
                    final JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(project);
                    final PsiMember psiMember = isMethod
                                                        ? createProducesMethod(fromClass, toType, elementFactory, styleManager)
                                                        : createProducesField(fromClass, toType, elementFactory, styleManager);
                    return new CdiProducerEdge(from, to, psiMember);
                }
            }
        }
        return null;
    }

    /**
     * Names the method "create" plus the capitalized parameter name suggested for the type, for
     * example "createFoo" for type Foo. UniqueNameGenerator keeps trying candidates until no
     * method of that name exists, counting inherited ones because of the true flag.
     */
    private static PsiMember createProducesMethod(final PsiClass containingClass, final PsiType type,
            final PsiElementFactory elementFactory, final JavaCodeStyleManager manager) {
        // compute runs the PSI change as an undoable write command and hands the created member
        // back to the caller.
        return WriteCommandAction.writeCommandAction(containingClass.getProject()).compute(() -> {
            final String paramName = manager.suggestVariableName(VariableKind.PARAMETER, null, null, type).names[0];
            String baseName = "create" + StringUtil.capitalize(paramName);
            String methodName = UniqueNameGenerator.generateUniqueNameOneBased(
                    baseName, name -> containingClass.findMethodsByName(name, true).length == 0);
            String methodText = "public " + type.getCanonicalText() + " " + methodName + "() {return null;}";
            PsiMethod psiMethod = elementFactory.createMethodFromText(methodText, containingClass);
            // add inserts a copy and returns it; modifiers and annotations must be applied to
            // newMethod so that they land in the file.
            PsiMethod newMethod = (PsiMethod) containingClass.add(psiMethod);
            // Add @Produces annotation to created method
            PsiModifierList modifierList = newMethod.getModifierList();
            modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
            modifierList.addAnnotation(PRODUCES_ANNOTATION.fqn((containingClass)));
            return newMethod;
        });
    }

    private static PsiField createInjectedField(@NotNull final PsiClass containingClass, @NotNull final PsiType type,
            @NotNull final PsiElementFactory elementFactory, @NotNull final JavaCodeStyleManager styleManager) {
        // Same field creation as for producers, only with the inject annotation name resolved for
        // this class.
        return createAnnotatedField(containingClass, type,
                elementFactory, styleManager, INJECT_ANNOTATION.fqn(containingClass));
    }

    private static PsiField createProducesField(@NotNull final PsiClass containingClass, @NotNull final PsiType type,
            @NotNull final PsiElementFactory elementFactory, @NotNull final JavaCodeStyleManager styleManager) {
        return createAnnotatedField(containingClass, type,
                elementFactory, styleManager, PRODUCES_ANNOTATION.fqn((containingClass)));
    }

    private static PsiField createAnnotatedField(final PsiClass containingClass, final PsiType type,
            final PsiElementFactory elementFactory, final JavaCodeStyleManager styleManager, final String annotation) {
        return WriteCommandAction.writeCommandAction(containingClass.getProject()).compute(() -> {
            // Starts from the suggested field name and appends a counter to the growing name until
            // no field, inherited ones included, uses it. For example "foo" is taken, so "foo1" is
            // tried, then "foo12".
            String name = styleManager.suggestVariableName(VariableKind.FIELD, null, null, type).names[0];
            int i = 1;
            while (containingClass.findFieldByName(name, true) != null)
                name = name + i++;
            PsiField psiField = elementFactory.createField(name, type);
            PsiField newField = (PsiField) containingClass.add(psiField);
            PsiModifierList list = newField.getModifierList();
            // The modifier list is checked for null before the field is made private and
            // annotated.
            if (list != null) {
                list.setModifierProperty(PsiModifier.PRIVATE, true);
                list.addAnnotation(annotation);
            }
            return newField;
        });
    }

    /**
     * Builds a void method named "set" plus the capitalized suggested parameter name, with the
     * same growing counter suffix on clashes. The parameter is added after insertion, so it goes
     * into the copy that lives in the class.
     */
    private static PsiMethod createInjectedMethod(@NotNull final PsiClass containingClass, @NotNull final PsiType type,
            @NotNull final PsiElementFactory elementFactory, @NotNull final JavaCodeStyleManager styleManager) {
        return WriteCommandAction.writeCommandAction(containingClass.getProject()).compute(() -> {
            final String paramName = styleManager.suggestVariableName(VariableKind.PARAMETER, null, null, type).names[0];
            String methodName = "set" + StringUtil.capitalize(paramName);
            int i = 1;
            while (containingClass.findMethodsByName(methodName, true).length != 0) {
                methodName += i++;
            }
            PsiMethod psiMethod = elementFactory.createMethod(methodName, PsiTypes.voidType());
            PsiMethod newMethod = (PsiMethod) containingClass.add(psiMethod);
            newMethod.getParameterList().add(elementFactory.createParameter(paramName, type));
            // Add @Inject annotation to created method
            PsiModifierList modifierList = newMethod.getModifierList();
            modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
            modifierList.addAnnotation(INJECT_ANNOTATION.fqn((containingClass)));
            return newMethod;
        });
    }

    @Override
    public @NotNull String getNodeName(@NotNull DiagramNode<CdiBeanDescriptor<?>> n) {
        // The node's tooltip serves as its name; a null or blank tooltip gives "Unknown".
        String name = n.getTooltip();
        return isEmptyOrSpaces(name) ? "Unknown" : name;
    }

    @Override
    public DiagramNode<CdiBeanDescriptor<?>> addElement(@Nullable CdiBeanDescriptor element) {
        if (element != null) {
            myAddedNodes.add(element);
            myRemovedNodes.remove(element);
        }
        CdiDiagramNode node = new CdiDiagramNode(element, getProvider());
        return myNodes.contains(node) ? null : node;
    }

    @Override
    public void refreshDataModel() {
        clearAll();
        updateDataModel();
    }

    private void clearAll() {
        myEdges.clear();
        myNodes.clear();
    }

    @Override
    public @NotNull ModificationTracker getModificationTracker() {
        // Tied to the project's PSI modification tracker, so any PSI change there marks the
        // diagram data as outdated.
        return PsiManager.getInstance(getProject()).getModificationTracker();
    }

    @Override
    public void dispose() {

    }

    /**
     * Expands the root first, then each user-added descriptor. All of them share one MultiMap, so
     * an edge reached from several starting points is stored once. If the root element belongs to
     * no module, nothing is added. The method does not clear first, so refreshDataModel calls
     * clearAll before it.
     */
    public void updateDataModel() {
        // A fresh node is built for the root on each rebuild; whether it is already present is
        // decided by myNodes.contains in addNodeAndDependencies.
        CdiDiagramNode classNode = new CdiDiagramNode(myElement, getProvider());
        final MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> map = new MultiMap<>();
        Module module = ModuleUtilCore.findModuleForPsiElement(myElement.getIdentifyingElement());
        if (module != null) {
            addNodeAndDependencies(classNode, map, module);
            for (CdiBeanDescriptor<?> addedNodeDescriptor : myAddedNodes) {
                CdiDiagramNode addedNode = new CdiDiagramNode(addedNodeDescriptor, getProvider());
                addNodeAndDependencies(addedNode, map, module);
            }
            myEdges.addAll(map.values());
        }
    }

    /**
     * Adds the node to myNodes before exploring it, so cycles end when a node is reached again.
     * Only class-backed descriptors are expanded; other descriptors become leaves. The enabled
     * diagram categories decide whether injection links, producer links or both are followed.
     */
    private void addNodeAndDependencies(@NotNull CdiDiagramNode classNode,
                                        @NotNull MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges,
                                        @NotNull Module module) {
        if (myNodes.contains(classNode))
            return;
        // A node whose descriptor the user removed is neither shown nor expanded, which also
        // prunes everything reachable only through it.
        if (myRemovedNodes.contains(classNode.getIdentifyingElement()))
            return;
        myNodes.add(classNode);
        CdiBeanDescriptor<?> beanDescriptor = classNode.getIdentifyingElement();
        if (beanDescriptor instanceof CdiBeanPsiClassDescriptor) {
            PsiClass psiClass = ((CdiBeanPsiClassDescriptor) beanDescriptor).getAnnotatedItem();
            final DiagramNodeContentManager nodeContentManager = Objects.requireNonNull(getNodeContentManager());
            if (nodeContentManager.isCategoryEnabled(CdiDiagramCategoryManager.INJECTION_POINTS)) {
                addInjectedNodes(module, classNode, psiClass, edges);
                addOutjectedNodes(module, classNode, psiClass, edges);
            }
            if (nodeContentManager.isCategoryEnabled(CdiDiagramCategoryManager.PRODUCERS)) {
                addProduces(psiClass, classNode, module, edges);
                addFactories(module, psiClass, classNode, edges);
            }
        }
    }

    /**
     * Finds every member in the module that produces this class's type and draws an edge from the
     * producer's containing class to this node, keyed by the producer member.
     */
    private void addFactories(Module module, PsiClass psiClass, CdiDiagramNode targetNode,
                              MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges) {
        // Builds the class type of psiClass so that producers of exactly that type can be looked
        // up in the module.
        final PsiClassType type = JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);

        List<PsiMember> producers = getPsiTypeProducers(module, type);
        for (PsiMember producer : producers) {
            PsiClass containingClass = producer.getContainingClass();
            CdiDiagramNode sourceNode = createNode(createCdiBeanDescriptor(containingClass), module);
            // createNode returns null when the containing class was removed by the user; that
            // producer is then skipped.
            if (sourceNode != null) {
                addNodeAndDependencies(sourceNode, edges, module);
                addNewEdge(edges, producer, new CdiProducerEdge(sourceNode, targetNode, producer));
            }
        }
    }

    /**
     * Scans only the edges already stored under the same owner and skips an edge that is equal to
     * one of them. Keying by owner keeps the scan short and stops an injection point or producer
     * from being drawn twice when it is reached from several nodes.
     */
    private static void addNewEdge(@NotNull MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges,
            @NotNull PsiElement owner, @NotNull DiagramEdge<CdiBeanDescriptor<?>> edge) {
        Collection<DiagramEdge<CdiBeanDescriptor<?>>> edgeCollection = edges.get(owner);
        for (DiagramEdge<CdiBeanDescriptor<?>> existingEdge : edgeCollection) {
            if (existingEdge.equals(edge))
                return;
        }
        edges.putValue(owner, edge);
    }

    /**
     * Visits producer fields first and then producer methods declared in the class, adding one
     * node and edge for each.
     */
    private void addProduces(@NotNull PsiClass psiClass, @NotNull CdiDiagramNode sourceNode, Module module,
                             MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges) {
        for (PsiField psiField : CdiCommonUtils.getProducerFields(psiClass)) {
            addProducesNode(sourceNode, psiField, module, edges);
        }
        for (PsiMethod psiMethod : CdiCommonUtils.getProducerMethods(psiClass)) {
            addProducesNode(sourceNode, psiMethod, module, edges);
        }
    }

    private void addProducesNode(CdiDiagramNode sourceNode, PsiMember psiMember, Module module,
                                 MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges) {
        ProducerBeanDescriptor<? extends PsiMember> producerDescriptor = createProducerCdiBeanDescriptor(psiMember);
        // The members come from the producer lookups, so a descriptor is expected for each of
        // them.
        assert producerDescriptor != null;
        CdiDiagramNode targetNode = createNode(producerDescriptor, module);
        if (targetNode != null) {
            addNodeAndDependencies(targetNode, edges, module);
            addNewEdge(edges, psiMember, new CdiProducerEdge(sourceNode, targetNode, psiMember));
        }
    }

    /**
     * Returns null for removed descriptors and a plain node for class-backed ones. A producer
     * whose type has no generics and resolves to a class in the module is replaced by that class's
     * bean node, or by null if that class was removed. Example: a producer returning Foo links to
     * the Foo class node, while one returning a generic List type keeps its own producer node. All
     * other descriptors get their own node.
     */
    private @Nullable CdiDiagramNode createNode(CdiBeanDescriptor<?> descriptor, Module module) {
        if (myRemovedNodes.contains(descriptor)) {
            return null;
        }
        if (descriptor instanceof CdiBeanPsiClassDescriptor) {
            return new CdiDiagramNode(descriptor, getProvider());
        }
        if (descriptor instanceof ProducerBeanDescriptor) {
            PsiType type = descriptor.getType();
            // Generic types are excluded because mapping them to the raw class would drop their
            // type arguments from the diagram.
            if (!isPsiClassTypeWithGenerics(type)) {
                PsiClass originalPsiClass = getOriginalPsiClass(descriptor.getType(), module);
                if (originalPsiClass != null) {
                    CdiBeanPsiClassDescriptor cdiBeanDescriptor = createCdiBeanDescriptor(originalPsiClass);
                    return myRemovedNodes.contains(cdiBeanDescriptor) ? null : new CdiDiagramNode(cdiBeanDescriptor, getProvider());
                }
            }
        }
        return new CdiDiagramNode(descriptor, getProvider());
    }

    /**
     * Walks the other way from addInjectedNodes: it finds module injection points whose type
     * matches this class and whose qualifiers this class carries, then draws an edge from this
     * class to each class that declares such a point. Nothing is drawn when this class is a
     * decorator itself.
     */
    private void addOutjectedNodes(Module module, CdiDiagramNode sourceNode, PsiClass psiClass,
            MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges) {
        if (isDecorator(psiClass)) {
            return;// decorators are skipped
        }
        final PsiClassType psiClassType = JavaPsiFacade.getElementFactory(module.getProject()).createType(psiClass);
        // Collects every injection point in the module once, then filters it down to points whose
        // type accepts this class.
        Set<InjectionPointDescriptor> allInjectionPoints = CdiInjectionUtils.getInjectionPoints(module);
        Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClassType, allInjectionPoints);
        final DiagramNodeContentManager nodeContentManager = Objects.requireNonNull(getNodeContentManager());
        for (InjectionPointDescriptor ip : injectionPoints) {
            // Points whose qualifier annotations this class does not carry cannot receive it, so
            // they are skipped.
            if (!CdiManager.hasAnnotated(psiClass, ip.getQualifierAnnotations(), module)) {
                continue;
            }
            PsiModifierListOwner owner = ip.getOwner();
            // Climbs from the owning field, method or parameter to the class that declares it; a
            // point outside any class is ignored.
            final PsiClass containingClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
            if (containingClass != null) {
                // Decorator classes become targets only when the decorators category is enabled.
                if (!isDecorator(containingClass) || nodeContentManager.isCategoryEnabled(CdiDiagramCategoryManager.DECORATORS)) {
                    CdiDiagramNode targetNode = createNode(createCdiBeanDescriptor(containingClass), module);
                    if (targetNode != null) {
                        addNodeAndDependencies(targetNode, edges, module);
                        addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, ip, false));
                    }
                }
            }
        }
    }

    /**
     * For each injection point of the class, draws an edge from every bean that resolves to it,
     * except decorators. The last edge flag is true when more than one bean matches, for example
     * when two implementations satisfy one injection point. With no resolved bean, it falls back
     * to the declared type's class and sets the flag true.
     */
    private void addInjectedNodes(@NotNull Module module, @NotNull CdiDiagramNode targetNode,
                                  @NotNull PsiClass psiClass,
                                  MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges) {
        Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClass);
        for (InjectionPointDescriptor ip : injectionPoints) {
            // skip unqualified injection points of the InjectionPoint type
            if (INJECTION_POINT_CLASS.fqn(module).equals(ip.getType().getCanonicalText()) && ip.getQualifierAnnotations().length == 0)
                continue;
            // Bean resolution decides whether edges come from real beans or from the declared
            // type's class in the else branch.
            Collection<CdiBeanDescriptor<?>> beanDescriptors = CdiInjectionUtils.getInjectedBeans(ip);
            if (!beanDescriptors.isEmpty()) {
                for (CdiBeanDescriptor<?> beanDescriptor : beanDescriptors) {
                    // Skip decorators
                    PsiElement identifyingElement = beanDescriptor.getIdentifyingElement();
                    if (identifyingElement instanceof PsiClass && isDecorator((PsiClass) identifyingElement))
                        continue;
                    CdiDiagramNode sourceNode = createNode(beanDescriptor, module);
                    if (sourceNode != null) {
                        addNodeAndDependencies(sourceNode, edges, module);
                        PsiModifierListOwner owner = ip.getOwner();
                        addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, ip, beanDescriptors.size() > 1));
                    }
                }
            } else {
                addInjectionPointEdge(module, targetNode, ip, ip.getType(), edges, true);
            }
        }
    }

    /**
     * Resolves the type to its class and links that class to the target through the injection
     * point, then expands both nodes. When the target is already in myNodes, as it is when called
     * from addInjectedNodes, its expansion returns at once.
     */
    private void addInjectionPointEdge(Module module, CdiDiagramNode targetNode, InjectionPointDescriptor descriptor, PsiType type,
                                       MultiMap<PsiElement, DiagramEdge<CdiBeanDescriptor<?>>> edges, boolean unknownBean) {
        PsiClass sourcePsiClass = getOriginalPsiClass(type, module);
        if (sourcePsiClass != null) {
            CdiDiagramNode sourceNode = createNode(createCdiBeanDescriptor(sourcePsiClass), module);
            if (sourceNode != null) {
                PsiModifierListOwner owner = descriptor.getOwner();
                addNewEdge(edges, owner, new CdiInjectionPointEdge(sourceNode, targetNode, descriptor, unknownBean));
                addNodeAndDependencies(sourceNode, edges, module);
                addNodeAndDependencies(targetNode, edges, module);
            }
        }
    }

    /**
     * True only for class types whose generics resolve to a non-empty result; primitives, arrays
     * and plain class types give false.
     */
    private static boolean isPsiClassTypeWithGenerics(PsiType type) {
        if (type instanceof PsiClassType) {
            return !resolveGenerics((PsiClassType) type).isEmpty();
        }
        return false;
    }

    /**
     * Records the descriptor as removed and no longer added. myNodes and myEdges are left
     * untouched, so the node disappears at the next refresh; a later addElement undoes the
     * removal.
     */
    public void removeNode(@NotNull DiagramNode<CdiBeanDescriptor<?>> node) {
        CdiBeanDescriptor<?> identifyingElement = node.getIdentifyingElement();
        myRemovedNodes.add(identifyingElement);
        myAddedNodes.remove(identifyingElement);
    }
}
