// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.ejb.model;

import com.intellij.javaee.utils.JavaeeClass;

public final class EjbAnnotationConstants {
  public static final JavaeeClass STATELESS_ANNO = JavaeeClass.create("javax.ejb.Stateless");
  public static final JavaeeClass STATEFUL_ANNO = JavaeeClass.create("javax.ejb.Stateful");
  public static final JavaeeClass SINGLETON_ANNO = JavaeeClass.create("javax.ejb.Singleton");
  public static final JavaeeClass MESSAGE_DRIVEN_ANNO = JavaeeClass.create("javax.ejb.MessageDriven");

  private EjbAnnotationConstants() {
  }
}
