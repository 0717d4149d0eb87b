package com.intellij.cdi.view;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JPanel;
import java.awt.LayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * A panel disposed with its parent, and with it what is registered under it.
 */
public class DisposablePanel extends JPanel implements Disposable {
  public DisposablePanel(LayoutManager layout, @NotNull Disposable parent) {
    super(layout);
    // Registered at construction, so the panel is disposed together with its parent.
    Disposer.register(parent, this);
  }

  /**
   * Nothing of its own to release; the panel serves as the parent for what is registered under it.
   */
  @Override
  public void dispose() {
  }
}
