// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.ejb.model;

import com.intellij.javaee.ejb.model.common.enums.SessionType;
import com.intellij.util.xml.GenericDomValue;

public interface SessionBean extends EnterpriseBean {
  GenericDomValue<SessionType> getSessionType();
}
