// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.ejb.role;

import com.intellij.javaee.ejb.model.EnterpriseBean;

public interface EjbClassRole {
  EnterpriseBean getEnterpriseBean();
}
