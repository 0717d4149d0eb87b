// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

/** Nodes of the same class and provider are equal here; subclasses add their element. */
public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> myProvider;

  protected DiagramNodeBase(DiagramProvider<T> provider) { myProvider = provider; }

  public DiagramProvider<T> getProvider() { return myProvider; }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && java.util.Objects.equals(myProvider, ((DiagramNodeBase<?>)o).myProvider);
  }

  @Override
  public int hashCode() { return java.util.Objects.hashCode(myProvider); }
}
