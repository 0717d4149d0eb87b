// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.ejb;

import com.intellij.javaee.ejb.role.EjbClassRole;
import com.intellij.psi.PsiClass;

import java.util.Collection;

/** The EJB model of the IDE's Java EE support; not part of this host, so there is none. */
public abstract class EjbHelper {
  public static EjbHelper getEjbHelper() { return null; }

  public abstract Collection<EjbClassRole> getEjbRoles(PsiClass psiClass);
}
