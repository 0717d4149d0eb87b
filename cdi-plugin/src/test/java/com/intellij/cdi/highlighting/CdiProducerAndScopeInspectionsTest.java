/*
 * Checks the decorator, disposer, unknown-producer, scope, stereotype, @Typed and proxyability
 * inspections against the shared inspection sample. Each test takes one inspection's reports
 * through InspectionOutput.linesOf and compares them as a whole. Entries are ordered by path and
 * then by line, so any change to the sample's flagged classes changes an expected string here.
 */
package com.intellij.cdi.highlighting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiProducerAndScopeInspectionsTest {
  /**
   * Common prefix; each test adds the subpackage of the sample that holds its cases.
   */
  private static final String SRC = "src/main/java/com/acme/";

  @Test
  void decoratorInspectionReportsWrongDecoratorsAndDelegates() throws Exception {
    String decorator = SRC + "decorator/";
    // One file per decorator rule, in sorted order. AuditedDecorator's message names the decorated
    // type that its delegate type lacks, com.acme.decorator.Audited.
    assertEquals(decorator + "AuditedDecorator.java:9: [CdiDecoratorInspection] " +
                 "The delegate type must implement all decorated types: com.acme.decorator.Audited\n" +
                 decorator + "FieldDelegateDecorator.java:8: [CdiDecoratorInspection] A @Delegate injection point is expected\n" +
                 decorator + "FinalDecorator.java:8: [CdiDecoratorInspection] A decorator class cannot be final\n" +
                 decorator + "InterceptorDecorator.java:8: [CdiDecoratorInspection] " +
                 "Annotation javax.interceptor.Interceptor is not allowed on a decorator\n" +
                 decorator + "NoDelegateDecorator.java:5: [CdiDecoratorInspection] A decorator must have a @Delegate injection point\n" +
                 decorator + "NotADecorator.java:7: [CdiDecoratorInspection] " +
                 "A class with a @Delegate injection point must be annotated @Decorator\n" +
                 decorator + "SetterDelegateDecorator.java:8: [CdiDecoratorInspection] A @Delegate injection point must be " +
                 "an injected field, a bean constructor parameter or an initializer method parameter\n" +
                 decorator + "TwoDelegatesDecorator.java:7: [CdiDecoratorInspection] " +
                 "A decorator must have exactly one @Delegate injection point\n",
                 InspectionOutput.linesOf("CdiDecoratorInspection"));
  }

  @Test
  void disposerMethodInspectionReportsAbstractDisposersAndSeveralDisposedParameters() throws Exception {
    String disposer = SRC + "disposer/";
    // OrphanDisposer, from the same package, is absent here and is reported by the next test's
    // inspection instead. TwoDisposesDisposer, in turn, appears only here.
    assertEquals(disposer + "AbstractDisposer.java:6: [CdiDisposerMethodInspection] A disposer method cannot be abstract\n" +
                 disposer + "TwoDisposesDisposer.java:6: [CdiDisposerMethodInspection] " +
                 "A disposer method must have exactly one @Disposes parameter\n",
                 InspectionOutput.linesOf("CdiDisposerMethodInspection"));
  }

  @Test
  void unknownProducersInspectionReportsDisposedParametersWithoutProducer() throws Exception {
    // The same message reappears in CdiInjectionPointsInspectionTest, for a disposer of
    // StringBuilder in a generated project.
    assertEquals(SRC + "disposer/OrphanDisposer.java:6: [CdiUnknownProducersForDisposerMethodInspection] " +
                 "Cannot find a producer for the disposed parameter\n",
                 InspectionOutput.linesOf("CdiUnknownProducersForDisposerMethodInspection"));
  }

  @Test
  void scopeInspectionReportsScopedStatelessAndSingletonBeans() throws Exception {
    String ejb = SRC + "ejb/";
    // A stateless bean may only be @Dependent, while a singleton may also be @ApplicationScoped.
    // The sample has one wrong case of each.
    assertEquals(ejb + "RequestSingleton.java:7: [CdiScopeInspection] " +
                 "A singleton session bean must be @ApplicationScoped or @Dependent scoped\n" +
                 ejb + "ScopedStatelessBean.java:8: [CdiScopeInspection] A stateless session bean must be @Dependent scoped\n",
                 InspectionOutput.linesOf("CdiScopeInspection"));
  }

  @Test
  void stereotypeInspectionReportsQualifiersAndTypedOnStereotypes() throws Exception {
    String stereotype = SRC + "stereotype/";
    // Per the first message, @Named is allowed on a stereotype when it has no value.
    // QualifiedAction is flagged for carrying some other qualifier.
    assertEquals(stereotype + "NamedAction.java:11: [CdiStereotypeInspection] A stereotype may declare @Named only without a value\n" +
                 stereotype + "QualifiedAction.java:10: [CdiStereotypeInspection] " +
                 "A stereotype cannot declare qualifiers other than @Named\n" +
                 stereotype + "TypedAction.java:11: [CdiStereotypeInspection] A stereotype cannot be annotated @Typed\n",
                 InspectionOutput.linesOf("CdiStereotypeInspection"));
  }

  @Test
  void typedAnnotationInspectionReportsTypesThatAreNoBeanTypesAndTypedNonProducers() throws Exception {
    String typed = SRC + "typed/";
    // The same "not a bean type" message is expected for a bean class and for a producer.
    // NonProducerTyped is flagged for having @Typed on something that is neither a bean class nor
    // a producer.
    assertEquals(typed + "NonProducerTyped.java:6: [CdiTypedAnnotationInspection] " +
                 "@Typed is allowed only on a bean class, a producer method or a producer field\n" +
                 typed + "WronglyTypedBean.java:5: [CdiTypedAnnotationInspection] The type is not a bean type of the bean\n" +
                 typed + "WronglyTypedProducer.java:8: [CdiTypedAnnotationInspection] The type is not a bean type of the bean\n",
                 InspectionOutput.linesOf("CdiTypedAnnotationInspection"));
  }

  @Test
  void unproxyableBeanTypesInspectionReportsUnproxyableAndNotSerializableBeans() throws Exception {
    String proxy = SRC + "proxy/";
    // Bracketed prefix shared by all four expected entries.
    String inspection = "[CdiUnproxyableBeanTypesInspection] ";
    // Three different messages across four files. FinalClockUser is flagged for a normal scope on
    // an unproxyable type. SessionCart and ThingProducer are both flagged as passivating but not
    // serializable, one a class and one a producer. Wizard is flagged as a bean injected into a
    // passivating one.
    assertEquals(proxy + "FinalClockUser.java:6: " + inspection + "Unproxyable bean type: a bean with a normal scope must be proxyable\n" +
                 proxy + "SessionCart.java:6: " + inspection + "A bean with a passivating scope must be serializable\n" +
                 proxy + "ThingProducer.java:9: " + inspection + "A bean with a passivating scope must be serializable\n" +
                 proxy + "Wizard.java:9: " + inspection + "A bean injected into a bean with a passivating scope must be serializable\n",
                 InspectionOutput.linesOf("CdiUnproxyableBeanTypesInspection"));
  }
}
