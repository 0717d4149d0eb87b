// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.uml.components;

import com.intellij.diagram.DiagramBuilder;

import javax.swing.JPanel;
import java.awt.BorderLayout;

/** The scrollable, zoomable view of a diagram: a panel with the builder's view. */
public class UmlGraphZoomableViewport extends JPanel {
  private final DiagramBuilder myBuilder;

  public UmlGraphZoomableViewport(DiagramBuilder builder) {
    super(new BorderLayout());
    myBuilder = builder;
    add(builder.getView().getComponent(), BorderLayout.CENTER);
  }

  public DiagramBuilder getBuilder() { return myBuilder; }
}
