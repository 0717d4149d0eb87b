/*
 * Holds JavaeeClass handles for the annotations this plugin looks for, each built with
 * JavaeeClass.create from a fully qualified name in the javax namespace. The "Common" group covers
 * javax.inject and the decorator annotations. The "Java EE" group covers the context, inject,
 * deployment, event and interceptor annotations. Callers test a name against a handle, as
 * CdiDependenciesDataModel does with isFqn, so each string must match the real annotation name
 * exactly.
 */
package com.intellij.cdi.constants;

import com.intellij.javaee.utils.JavaeeClass;

import org.jetbrains.annotations.NonNls;

/**
 * The fields of an interface are implicitly public, static and final, so each handle is created
 * once when the interface is initialized and shared by every user.
 */
public interface CdiAnnoConstants {

    // Common

    @NonNls
    JavaeeClass NAMED_ANNOTATION = JavaeeClass.create("javax.inject.Named");

    /**
     * A qualifier meta-annotation is what distinguishes two beans of the same type. A scope
     * meta-annotation marks an annotation as a scope, whereas NORMAL_SCOPE_ANNOTATION below marks
     * a normal scope.
     */
    @NonNls
    JavaeeClass QUALIFIER_ANNOTATION = JavaeeClass.create("javax.inject.Qualifier");

    @NonNls
    JavaeeClass SCOPE_ANNOTATION = JavaeeClass.create("javax.inject.Scope");

    @NonNls
    JavaeeClass INJECT_ANNOTATION = JavaeeClass.create("javax.inject.Inject");

    @NonNls
    JavaeeClass SINGLETON_ANNOTATION = JavaeeClass.create("javax.inject.Singleton");

    @NonNls
    JavaeeClass DECORATOR_ANNOTATION = JavaeeClass.create("javax.decorator.Decorator");

    /**
     * Decorates and Delegate are separate handles in the same package. Code that must accept both
     * markers has to check each of them.
     */
    @NonNls
    JavaeeClass DECORATES_ANNOTATION = JavaeeClass.create("javax.decorator.Decorates");

    @NonNls
    JavaeeClass DELEGATE_ANNOTATION = JavaeeClass.create("javax.decorator.Delegate");

    // Java EE

    @NonNls
    JavaeeClass REQUEST_SCOPED_ANNOTATION = JavaeeClass.create("javax.enterprise.context.RequestScoped");

    @NonNls
    JavaeeClass SESSION_SCOPED_ANNOTATION = JavaeeClass.create("javax.enterprise.context.SessionScoped");

    @NonNls
    JavaeeClass CONVERSATION_SCOPED_ANNOTATION = JavaeeClass.create("javax.enterprise.context.ConversationScoped");

    /**
     * NormalScope is the meta-annotation placed on scope annotations. The scopes themselves are
     * separate handles, namely RequestScoped, SessionScoped, ConversationScoped, ApplicationScoped
     * and Dependent.
     */
    @NonNls
    JavaeeClass NORMAL_SCOPE_ANNOTATION = JavaeeClass.create("javax.enterprise.context.NormalScope");

    @NonNls
    JavaeeClass APPLICATION_SCOPED_ANNOTATION = JavaeeClass.create("javax.enterprise.context.ApplicationScoped");

    @NonNls
    JavaeeClass DEPENDENT_ANNOTATION = JavaeeClass.create("javax.enterprise.context.Dependent");

    @NonNls
    JavaeeClass DEFAULT_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Default");

    @NonNls
    JavaeeClass PRODUCES_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Produces");

    @NonNls
    JavaeeClass ANY_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Any");

    @NonNls
    JavaeeClass ALTERNATIVE_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Alternative");

    /**
     * This handle is different from NONBINDING_ANNOTATION below in both package (inject versus
     * util) and letter case (NonBinding versus Nonbinding). The two never match the same name.
     */
    @NonNls
    JavaeeClass NON_BINDING_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.NonBinding");

    @NonNls
    JavaeeClass NEW_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.New");

    @NonNls
    JavaeeClass TYPED_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Typed");

    @NonNls
    JavaeeClass VETOED_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Vetoed");

    /**
     * The specializes annotation in javax.enterprise.inject is distinct from
     * DEPLOYMENT_SPECIALIZES_ANNOTATION in the deployment package. A lookup by one handle will not
     * find the other.
     */
    @NonNls
    JavaeeClass SPECIALIZES_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Specializes");

    @NonNls
    JavaeeClass DISPOSES_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Disposes");

    @NonNls
    JavaeeClass BEAN_TYPES_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.BeanTypes");

    @NonNls
    JavaeeClass NONBINDING_ANNOTATION = JavaeeClass.create("javax.enterprise.util.Nonbinding");

    /**
     * The deployment group (Standard, Production, Specializes, DeploymentType) lives in
     * javax.enterprise.inject.deployment rather than javax.enterprise.inject, so each name is
     * checked separately from its inject-package look-alikes.
     */
    @NonNls
    JavaeeClass STANDARD_ANNOTATION=JavaeeClass.create("javax.enterprise.inject.deployment.Standard");

    @NonNls
    JavaeeClass PRODUCTION_ANNOTATION=JavaeeClass.create("javax.enterprise.inject.deployment.Production");

    @NonNls
    JavaeeClass DEPLOYMENT_SPECIALIZES_ANNOTATION=JavaeeClass.create("javax.enterprise.inject.deployment.Specializes");

    @NonNls
    JavaeeClass DEPLOYMENT_TYPE_ANNOTATION=JavaeeClass.create("javax.enterprise.inject.deployment.DeploymentType");

    @NonNls
    JavaeeClass STEREOTYPE_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Stereotype");

    @NonNls
    JavaeeClass MODEL_ANNOTATION = JavaeeClass.create("javax.enterprise.inject.Model");

    @NonNls
    JavaeeClass OBSERVES_ANNOTATION = JavaeeClass.create("javax.enterprise.event.Observes");

    /**
     * ObservesAsync is its own handle, so a test against OBSERVES_ANNOTATION alone does not
     * recognize asynchronous observer parameters.
     */
    @NonNls
    JavaeeClass OBSERVES_ASYNC_ANNOTATION = JavaeeClass.create("javax.enterprise.event.ObservesAsync");

    @NonNls
    JavaeeClass INTERCEPTOR_ANNOTATION = JavaeeClass.create("javax.interceptor.Interceptor");

    @NonNls
    JavaeeClass INTERCEPTOR_BINDING_ANNOTATION = JavaeeClass.create("javax.interceptor.InterceptorBinding");

    @NonNls
    JavaeeClass EXCLUDE_CLASS_INTERCEPTORS_ANNOTATION = JavaeeClass.create("javax.interceptor.ExcludeClassInterceptors");

    @NonNls
    JavaeeClass AROUND_TIMEOUT_ANNOTATION = JavaeeClass.create("javax.interceptor.AroundTimeout");

    @NonNls
    JavaeeClass INTERCEPTORS_ANNOTATION = JavaeeClass.create("javax.interceptor.Interceptors");

    @NonNls
    JavaeeClass AROUND_INVOKE_ANNOTATION = JavaeeClass.create("javax.interceptor.AroundInvoke");

    @NonNls
    JavaeeClass EXCLUDE_DEFAULT_INTERCEPTORS_ANNOTATION = JavaeeClass.create("javax.interceptor.ExcludeDefaultInterceptors");
}
