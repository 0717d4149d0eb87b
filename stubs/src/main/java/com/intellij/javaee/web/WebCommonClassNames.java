// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.web;

import com.intellij.javaee.utils.JavaeeClass;

public final class WebCommonClassNames {
  public static final JavaeeClass SERVLET_CONTEXT = JavaeeClass.create("javax.servlet.ServletContext");
  public static final JavaeeClass HTTP_SESSION = JavaeeClass.create("javax.servlet.http.HttpSession");
  public static final JavaeeClass HTTP_SERVLET_REQUEST = JavaeeClass.create("javax.servlet.http.HttpServletRequest");

  private WebCommonClassNames() {
  }
}
