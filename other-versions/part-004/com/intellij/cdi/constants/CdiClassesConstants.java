/*
 * Holds fully qualified names of CDI, servlet, JMS, transaction, security, validation, batch and
 * JSF types as string constants. Other code compares them with canonical or qualified names, so
 * these types need not be on the plugin's classpath.
 */
package com.intellij.cdi.constants;

import org.jetbrains.annotations.NonNls;

/**
 * Interface contains a list of main CDI classes that are used by the plugin
 */
public interface CdiClassesConstants {

  // Interfaces
  @NonNls String ENTERPRISE_INJECT_INSTANCE = "javax.enterprise.inject.Instance"; // typed
  @NonNls String INJECT_PROVIDER = "javax.inject.Provider"; // typed
  /**
   * Matched against a resolved class's qualified name to flag container-specific injection edges.
   */
  @NonNls String EVENT = "javax.enterprise.event.Event"; // typed
  /**
   * The dependency graph skips unqualified injections of this type.
   */
  @NonNls String INJECTION_POINT_CLASS = "javax.enterprise.inject.spi.InjectionPoint";
  @NonNls String BEAN_MANAGER = "javax.enterprise.inject.spi.BeanManager";
  @NonNls String SERVLET_CONTEXT = "javax.servlet.ServletContext";
  @NonNls String HTTP_SESSION = "javax.servlet.http.HttpSession";
  @NonNls String HTTP_SERVLET_REQUEST = "javax.servlet.http.HttpServletRequest";

  @NonNls String JMS_CONTEXT = "javax.jms.JMSContext";
  @NonNls String USER_TRANSACTION = "javax.transaction.UserTransaction";
  /**
   * Lives in java.security, unlike the javax names around it.
   */
  @NonNls String SECURITY_PRINCIPAL = "java.security.Principal";
  @NonNls String VALIDATION_FACTORY = "javax.validation.ValidatorFactory";
  @NonNls String VALIDATOR = "javax.validation.Validator";

  // Java Batch API
  @NonNls String JOB_CONTEXT = "javax.batch.runtime.context.JobContext";
  @NonNls String STEP_CONTEXT = "javax.batch.runtime.context.StepContext";

  // JSF FlowScoped
  @NonNls String FLOW_BUILDER = "javax.faces.flow.builder.FlowBuilder";
  @NonNls String BATCH_PROPERTY = "javax.batch.api.BatchProperty";
}
