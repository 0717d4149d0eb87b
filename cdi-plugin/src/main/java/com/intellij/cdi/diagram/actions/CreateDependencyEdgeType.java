package com.intellij.cdi.diagram.actions;

/**
 * The kinds of dependency that drawing an edge between two beans of the CDI diagram can create.
 */
public enum CreateDependencyEdgeType {
  /**
   * The string given to each constant is the label that getName returns.
   */
  INJECT_FIELD("Inject field"),
  INJECT_METHOD("Inject setter method"),
  PRODUCE_FIELD("Produce field"),
  PRODUCE_METHOD("Produce method");

  private final String myName;

  CreateDependencyEdgeType(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
