/*
 * Holds JavaeeClass handles for CDI and Java EE library types, built from fully qualified names
 * with JavaeeClass.create. The data model tests resolved types against these handles with isFqn.
 * It uses INJECTION_POINT_CLASS to skip injection points of the InjectionPoint type that have no
 * qualifiers, and it uses EVENT to mark Event injections when building edges.
 */
package com.intellij.cdi.constants;

import com.intellij.javaee.utils.JavaeeClass;

import org.jetbrains.annotations.NonNls;

/**
 * The fields are implicitly public static final constants, shared by every class that refers to
 * them.
 */
public interface CdiClassesConstants {

    @NonNls
    JavaeeClass ENTERPRISE_INJECT_INSTANCE = JavaeeClass.create("javax.enterprise.inject.Instance");

    @NonNls
    JavaeeClass INJECT_PROVIDER = JavaeeClass.create("javax.inject.Provider");

    /**
     * CdiDependenciesDataModel.isContainerSpecificInjection compares a class's qualified name to
     * this handle. A match makes the injection edge get false as its last constructor argument.
     */
    @NonNls
    JavaeeClass EVENT = JavaeeClass.create("javax.enterprise.event.Event");

    /**
     * An injection point of this type that has no qualifier annotations is skipped by
     * CdiDependenciesDataModel.addInjectedNodes before bean lookup.
     */
    @NonNls
    JavaeeClass INJECTION_POINT_CLASS = JavaeeClass.create("javax.enterprise.inject.spi.InjectionPoint");

    @NonNls
    JavaeeClass REQUEST_CONTEXT_CONTROLLER = JavaeeClass.create("javax.enterprise.context.control.RequestContextController");

    @NonNls
    JavaeeClass INTERCEPTION_FACTORY = JavaeeClass.create("javax.enterprise.inject.spi.InterceptionFactory");

    @NonNls
    JavaeeClass BEAN_MANAGER = JavaeeClass.create("javax.enterprise.inject.spi.BeanManager");

    @NonNls
    JavaeeClass JMS_CONTEXT = JavaeeClass.create("javax.jms.JMSContext");

    @NonNls
    JavaeeClass USER_TRANSACTION = JavaeeClass.create("javax.transaction.UserTransaction");

    /**
     * Unlike the other entries, this name is in java.security rather than a javax package.
     */
    @NonNls
    JavaeeClass SECURITY_PRINCIPAL = JavaeeClass.create("java.security.Principal");

    @NonNls
    JavaeeClass VALIDATION_FACTORY = JavaeeClass.create("javax.validation.ValidatorFactory");

    @NonNls
    JavaeeClass VALIDATOR = JavaeeClass.create("javax.validation.Validator");

    @NonNls
    JavaeeClass JOB_CONTEXT = JavaeeClass.create("javax.batch.runtime.context.JobContext");

    @NonNls
    JavaeeClass STEP_CONTEXT = JavaeeClass.create("javax.batch.runtime.context.StepContext");

    @NonNls
    JavaeeClass FLOW_BUILDER = JavaeeClass.create("javax.faces.flow.builder.FlowBuilder");

    @NonNls
    JavaeeClass BATCH_PROPERTY = JavaeeClass.create("javax.batch.api.BatchProperty");

    @NonNls
    JavaeeClass FACES_CONTEXT_CLASS = JavaeeClass.create("javax.faces.context.FacesContext");

    @NonNls
    JavaeeClass EXTENSION = JavaeeClass.create("javax.enterprise.inject.spi.Extension");

    @NonNls
    JavaeeClass AFTER_BEAN_DISCOVERY = JavaeeClass.create("javax.enterprise.inject.spi.AfterBeanDiscovery");

    @NonNls
    JavaeeClass BEAN_INFO = JavaeeClass.create("javax.enterprise.inject.build.compatible.spi.BeanInfo");

    @NonNls
    JavaeeClass INVOKER = JavaeeClass.create("javax.enterprise.invoke.Invoker");

    @NonNls
    JavaeeClass PERSISTENCE_ENTITY_MANAGER = JavaeeClass.create("javax.persistence.EntityManager");
}
