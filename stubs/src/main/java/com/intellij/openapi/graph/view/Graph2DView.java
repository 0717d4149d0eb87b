// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** The view of a graph: a panel that knows it, so that the host finds the graph in a component tree. */
public final class Graph2DView {
  private final JPanel myCanvas = new JPanel();
  private final ViewComponent myComponent = new ViewComponent();
  private Object myOwner;

  public final class ViewComponent extends JPanel {
    ViewComponent() {
      super(new BorderLayout());
      add(myCanvas, BorderLayout.CENTER);
    }

    public Graph2DView getView() { return Graph2DView.this; }
  }

  public JComponent getComponent() { return myComponent; }

  public JComponent getCanvasComponent() { return myCanvas; }

  /** The builder that shows its graph here. */
  public Object getOwner() { return myOwner; }

  public void setOwner(Object owner) { myOwner = owner; }

  public void addDataProvider(DataProvider provider) {
  }

  public void fitContent() {
  }

  public void adjustScrollBarVisibility() {
  }

  public void setAntialiasedPainting(boolean antialiased) {
  }

  public void setFitContentOnResize(boolean fit) {
  }

  public void setGridVisible(boolean visible) {
  }
}
