/*
 * A Swing panel that displays the CDI dependency graph of one PsiClass. The constructor creates a
 * Graph2D and its view, wraps them with CdiDependenciesDataModel and CdiDependenciesPresentation
 * through a GraphBuilder, puts the view in the center of the panel, and attaches a data provider
 * to the view. It then registers the builder for disposal with this panel and initializes it. The
 * panel answers data requests for its own key with itself. The view's provider answers with the
 * project or with the PSI element of a selected node.
 */
package com.intellij.cdi.dependencies;

import com.intellij.cdi.dependencies.edges.CdiEdge;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataConstants;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBuilderFactory;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiClass;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiDependenciesGraphComponent extends JPanel implements DataProvider, Disposable {

    @NonNls
    public static final String WEB_BEANS_DEPENDENCIES_GRAPH_COMPONENT = "WEB_BEANS_DEPENDENCIES_GRAPH_COMPONENT";

    private final GraphBuilder<CdiNode, CdiEdge> myBuilder;
    private final PsiClass myPsiClass;
    private final CdiDependenciesDataModel myDataModel;
    private final CdiDependenciesPresentation myPresentationModel;

    public CdiDependenciesGraphComponent(final PsiClass psiClass) {
        myPsiClass = psiClass;
        final Project project = psiClass.getProject();
        final Graph2D graph2D = GraphManager.getGraphManager().createGraph2D();
        final Graph2DView graph2DView = GraphManager.getGraphManager().createGraph2DView();
        myDataModel = new CdiDependenciesDataModel(myPsiClass);
        myPresentationModel = new CdiDependenciesPresentation(graph2D, myDataModel);
        myBuilder = GraphBuilderFactory.getInstance(project)
                .createGraphBuilder(graph2D, graph2DView, myDataModel, myPresentationModel);

        setLayout(new BorderLayout());

        add(myBuilder.getView().getComponent(), BorderLayout.CENTER);

        // The provider is attached to the view rather than the panel, so project and PSI element
        // requests made from within the graph view go through MyDataProvider.
        GraphViewUtil.addDataProvider(graph2DView, new MyDataProvider(myBuilder));

        // Registering the builder as a child of this panel means that disposing the panel through
        // Disposer also disposes the builder, even though the panel's own dispose method does
        // nothing.
        Disposer.register(this, myBuilder);
        // Initialization comes last, after the view has been added to the panel and the provider
        // attached.
        myBuilder.initialize();
    }

    public GraphBuilder<CdiNode, CdiEdge> getBuilder() {
        return myBuilder;
    }

    @Override
    public void dispose() {
    }

    public PsiClass getPsiClass() {
        return myPsiClass;
    }

    @Override
    @Nullable
    public Object getData(@NonNls final String id) {
        // Any other id, including null-free strings like the project key, returns null here.
        if (id.equals(WEB_BEANS_DEPENDENCIES_GRAPH_COMPONENT)) {
            return this;
        }
        return null;
    }

    public CdiDependenciesDataModel getDataModel() {
        return myDataModel;
    }

    /**
     * A non-static inner class, so it reaches the outer myBuilder to map graph nodes back to
     * CdiNode objects.
     */
    private class MyDataProvider implements DataProvider {
        private final Project myProject;
        private final Graph2D myGraph;

        public MyDataProvider(@NotNull GraphBuilder<CdiNode, CdiEdge> builder) {
            myProject = builder.getProject();
            myGraph = builder.getGraph();
        }

        @Nullable
        @Override
        public Object getData(@NonNls final String id) {
            if (id.equals(DataConstants.PROJECT)) {
                return myProject;
            }
            else if (id.equals(DataConstants.PSI_ELEMENT)) {
                // Scans nodes in the graph's array order and returns the identifying element of
                // the first selected node that maps to a CdiNode. If no node qualifies, it falls
                // through to null.
                for (Node node : myGraph.getNodeArray()) {
                    if (myGraph.getRealizer(node).isSelected()) {
                        final CdiNode cdiNode = myBuilder.getNodeObject(node);
                        if (cdiNode != null) {
                            return cdiNode.getIdentifyingElement();
                        }
                    }
                }
            }
            return null;
        }
    }

    public CdiDependenciesPresentation getPresentationModel() {
        return myPresentationModel;
    }
}
