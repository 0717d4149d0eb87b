// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.structureView.logical.model;

import com.intellij.ide.presentation.PresentationProvider;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;

import java.util.ArrayList;
import java.util.List;

/** The presentation of a logical model, with its coloured text. */
public abstract class LogicalModelPresentationProvider<T> extends PresentationProvider<T> {
  public List<PresentableNodeDescriptor.ColoredFragment> getColoredText(T t) { return new ArrayList<>(); }
}
