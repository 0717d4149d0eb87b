/*
 * Checks the class-level CDI inspections against the shared inspection sample. Each test takes the
 * reports of one inspection through InspectionOutput.linesOf and compares them in full with an
 * expected text. Every expected entry has the form path:line: [Inspection] message, with the path
 * relative to the sample's root. Because assertEquals compares the whole string, the order of the
 * entries and the final newline must match exactly.
 */
package com.intellij.cdi.highlighting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiBeanClassInspectionsTest {
  /**
   * Prefix of the sample's sources in package com.acme. Each test appends the subpackage that
   * holds the classes one inspection should flag.
   */
  private static final String SRC = "src/main/java/com/acme/";

  @Test
  void injectInspectionReportsWrongInjectedConstructorsMethodsAndFields() throws Exception {
    String inject = SRC + "inject/";
    // Entries run by file name within inject/ and then by source line, so a new sample class has
    // to be inserted at its sorted place. TwoConstructors is expected twice with the same message,
    // at two different lines, and both entries carry the count found 2.
    assertEquals(inject + "AbstractInitializer.java:12: [CdiInjectInspection] An initializer method cannot be abstract\n" +
                 inject + "FinalField.java:6: [CdiInjectInspection] An injected field cannot be final\n" +
                 inject + "ObserverInitializer.java:8: [CdiInjectInspection] " +
                 "An initializer method cannot have a parameter annotated javax.enterprise.event.Observes\n" +
                 inject + "ProducerField.java:7: [CdiInjectInspection] An injected field cannot be annotated @Produces\n" +
                 inject + "ProducerInitializer.java:8: [CdiInjectInspection] " +
                 "An initializer method cannot be annotated javax.enterprise.inject.Produces\n" +
                 inject + "StaticField.java:6: [CdiInjectInspection] An injected field cannot be static\n" +
                 inject + "StaticInitializer.java:7: [CdiInjectInspection] An initializer method cannot be static\n" +
                 inject + "TwoConstructors.java:6: [CdiInjectInspection] A bean class may have only one @Inject constructor, found 2\n" +
                 inject + "TwoConstructors.java:10: [CdiInjectInspection] A bean class may have only one @Inject constructor, found 2\n",
                 InspectionOutput.linesOf("CdiInjectInspection"));
  }

  @Test
  void managedBeanInconsistencyInspectionSaysWhyAClassWithCdiAnnotationsIsNoManagedBean() throws Exception {
    String managed = SRC + "managed/";
    // Each of the five files yields one entry, and every message gives a different reason. The
    // reasons are: not concrete, no usable constructor, a non-static inner class, a non-dependent
    // scope on a parameterized class, and a ServletContextListener subtype.
    assertEquals(managed + "AbstractBase.java:6: [CdiManagedBeanInconsistencyInspection] " +
                 "A managed bean must be a concrete class or be annotated @Decorator\n" +
                 managed + "NoDefaultConstructor.java:5: [CdiManagedBeanInconsistencyInspection] " +
                 "A managed bean must have a constructor without parameters or a constructor annotated @Inject\n" +
                 managed + "Outer.java:7: [CdiManagedBeanInconsistencyInspection] A managed bean cannot be a non-static inner class\n" +
                 managed + "ScopedBox.java:6: [CdiManagedBeanInconsistencyInspection] " +
                 "A managed bean with a parameterized bean class must be @Dependent scoped\n" +
                 managed + "StartupListener.java:7: [CdiManagedBeanInconsistencyInspection] " +
                 "A managed bean cannot be a subtype of javax.servlet.ServletContextListener\n",
                 InspectionOutput.linesOf("CdiManagedBeanInconsistencyInspection"));
  }

  @Test
  void interceptorInspectionReportsAnInterceptorWithoutBinding() throws Exception {
    // A one-entry expectation means this inspection must stay silent on every other file of the
    // sample.
    assertEquals(SRC + "interceptor/UnboundInterceptor.java:8: [CdiInterceptorInspection] " +
                 "An interceptor must have at least one interceptor binding\n",
                 InspectionOutput.linesOf("CdiInterceptorInspection"));
  }

  @Test
  void normalScopeInspectionReportsPublicFieldsOfNormalScopedBeans() throws Exception {
    // Only Cart is expected, so any other normal-scoped class in the sample must keep its fields
    // non-public for this to hold.
    assertEquals(SRC + "scope/Cart.java:5: [CdiNormalScopeInspection] A bean with a normal scope cannot have public fields\n",
                 InspectionOutput.linesOf("CdiNormalScopeInspection"));
  }

  @Test
  void alternativeInspectionReportsVetoedAlternatives() throws Exception {
    // The vetoed alternative is reported here in its Java class. CdiDomBeansInspectionTest expects
    // the same message again, at a beans.xml entry.
    assertEquals(SRC + "alternative/VetoedClock.java:7: [CdiAlternativeInspection] An alternative bean should not be vetoed\n",
                 InspectionOutput.linesOf("CdiAlternativeInspection"));
  }

  @Test
  void injectionPointsInspectionReportsNewWithOtherQualifiers() throws Exception {
    // This inspection also yields unsatisfied and ambiguous reports, which are exercised in
    // CdiInjectionPointsInspectionTest. Against this sample, the expectation holds just this one
    // @New entry.
    assertEquals(SRC + "newqualifier/FastWallet.java:8: [CdiInjectionPointsInspection] @New cannot be used with other qualifiers\n",
                 InspectionOutput.linesOf("CdiInjectionPointsInspection"));
  }
}
