package com.intellij.cdi.constants;

import org.jetbrains.annotations.NonNls;

public interface CdiAnnoConstants {

    // Common

    @NonNls
    String NAMED_ANNOTATION = "javax.inject.Named";

    @NonNls
    String QUALIFIER_ANNOTATION = "javax.inject.Qualifier";

    @NonNls
    String SCOPE_ANNOTATION = "javax.inject.Scope";

    @NonNls
    String INJECT_ANNOTATION = "javax.inject.Inject";

    @NonNls
    String SINGLETON_ANNOTATION = "javax.inject.Singleton";

    @NonNls
    String DECORATOR_ANNOTATION = "javax.decorator.Decorator";

    @NonNls
    String DECORATES_ANNOTATION = "javax.decorator.Decorates";

    @NonNls
    String DELEGATE_ANNOTATION = "javax.decorator.Delegate";

    // Java EE

    @NonNls
    String REQUEST_SCOPED_ANNOTATION = "javax.enterprise.context.RequestScoped";

    @NonNls
    String SESSION_SCOPED_ANNOTATION = "javax.enterprise.context.SessionScoped";

    @NonNls
    String CONVERSATION_SCOPED_ANNOTATION = "javax.enterprise.context.ConversationScoped";

    @NonNls
    String NORMAL_SCOPE_ANNOTATION = "javax.enterprise.context.NormalScope";

    @NonNls
    String APPLICATION_SCOPED_ANNOTATION = "javax.enterprise.context.ApplicationScoped";

    @NonNls
    String DEPENDENT_ANNOTATION = "javax.enterprise.context.Dependent";

    @NonNls
    String DEFAULT_ANNOTATION = "javax.enterprise.inject.Default";

    @NonNls
    String PRODUCES_ANNOTATION = "javax.enterprise.inject.Produces";

    @NonNls
    String ANY_ANNOTATION = "javax.enterprise.inject.Any";

    @NonNls
    String ALTERNATIVE_ANNOTATION = "javax.enterprise.inject.Alternative";

    @NonNls
    String NON_BINDING_ANNOTATION = "javax.enterprise.inject.NonBinding";

    @NonNls
    String NEW_ANNOTATION = "javax.enterprise.inject.New";

    @NonNls
    String TYPED_ANNOTATION = "javax.enterprise.inject.Typed";

    @NonNls
    String VETOED_ANNOTATION = "javax.enterprise.inject.Vetoed";

    @NonNls
    String SPECIALIZES_ANNOTATION = "javax.enterprise.inject.Specializes";

    @NonNls
    String DISPOSES_ANNOTATION = "javax.enterprise.inject.Disposes";

    @NonNls
    String BEAN_TYPES_ANNOTATION = "javax.enterprise.inject.BeanTypes";

    @NonNls
    String NONBINDING_ANNOTATION = "javax.enterprise.util.Nonbinding";

    @NonNls
    String STANDARD_ANNOTATION="javax.enterprise.inject.deployment.Standard";

    @NonNls
    String PRODUCTION_ANNOTATION="javax.enterprise.inject.deployment.Production";

    @NonNls
    String DEPLOYMENT_SPECIALIZES_ANNOTATION="javax.enterprise.inject.deployment.Specializes";

    @NonNls
    String DEPLOYMENT_TYPE_ANNOTATION="javax.enterprise.inject.deployment.DeploymentType";

    @NonNls
    String STEREOTYPE_ANNOTATION = "javax.enterprise.inject.Stereotype";

    @NonNls
    String MODEL_ANNOTATION = "javax.enterprise.inject.Model";

    @NonNls
    String OBSERVES_ANNOTATION = "javax.enterprise.event.Observes";

    @NonNls
    String OBSERVES_ASYNC_ANNOTATION = "javax.enterprise.event.ObservesAsync";

    @NonNls
    String INTERCEPTOR_ANNOTATION = "javax.interceptor.Interceptor";

    @NonNls
    String INTERCEPTOR_BINDING_ANNOTATION = "javax.interceptor.InterceptorBinding";

    @NonNls
    String EXCLUDE_CLASS_INTERCEPTORS_ANNOTATION = "javax.interceptor.ExcludeClassInterceptors";

    @NonNls
    String AROUND_TIMEOUT_ANNOTATION = "javax.interceptor.AroundTimeout";

    @NonNls
    String INTERCEPTORS_ANNOTATION = "javax.interceptor.Interceptors";

    @NonNls
    String AROUND_INVOKE_ANNOTATION = "javax.interceptor.AroundInvoke";

    @NonNls
    String EXCLUDE_DEFAULT_INTERCEPTORS_ANNOTATION = "javax.interceptor.ExcludeDefaultInterceptors";
}
