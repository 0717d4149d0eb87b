package com.intellij.cdi.constants;

import org.jetbrains.annotations.NonNls;

public interface CdiClassesConstants {

    @NonNls
    String ENTERPRISE_INJECT_INSTANCE = "javax.enterprise.inject.Instance";

    @NonNls
    String INJECT_PROVIDER = "javax.inject.Provider";

    @NonNls
    String EVENT = "javax.enterprise.event.Event";

    @NonNls
    String INJECTION_POINT_CLASS = "javax.enterprise.inject.spi.InjectionPoint";

    @NonNls
    String REQUEST_CONTEXT_CONTROLLER = "javax.enterprise.context.control.RequestContextController";

    @NonNls
    String INTERCEPTION_FACTORY = "javax.enterprise.inject.spi.InterceptionFactory";

    @NonNls
    String BEAN_MANAGER = "javax.enterprise.inject.spi.BeanManager";

    @NonNls
    String JMS_CONTEXT = "javax.jms.JMSContext";

    @NonNls
    String USER_TRANSACTION = "javax.transaction.UserTransaction";

    @NonNls
    String SECURITY_PRINCIPAL = "java.security.Principal";

    @NonNls
    String VALIDATION_FACTORY = "javax.validation.ValidationFactory";

    @NonNls
    String VALIDATOR = "javax.validation.Validator";

    @NonNls
    String JOB_CONTEXT = "javax.batch.runtime.context.JobContext";

    @NonNls
    String STEP_CONTEXT = "javax.batch.runtime.context.StepContext";

    @NonNls
    String FLOW_BUILDER = "javax.faces.flow.builder.FlowBuilder";

    @NonNls
    String BATCH_PROPERTY = "javax.batch.api.BatchProperty";

    @NonNls
    String FACES_CONTEXT_CLASS = "javax.faces.context.FacesContext";

    @NonNls
    String EXTENSION = "javax.enterprise.inject.spi.Extension";

    @NonNls
    String AFTER_BEAN_DISCOVERY = "javax.enterprise.inject.spi.AfterBeanDiscovery";
}
