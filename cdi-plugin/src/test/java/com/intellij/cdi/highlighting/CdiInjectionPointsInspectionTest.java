/*
 * Checks which injection points the CDI inspections report as unsatisfied or ambiguous. The first
 * test runs the headless inspect command on the injection sample. The other tests build a small
 * project through inspectShop, which writes a Shop class with the given fields plus any further
 * name and text pairs into a temporary folder, and then compare the full inspect output. That
 * output lists each report as path:line: [Inspection] message and ends with a count worded "0
 * problems", "1 problem" or "N problems".
 */
package com.intellij.cdi.highlighting;

import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiInjectionPointsInspectionTest {
  /**
   * Expected report texts, including the inspection name in brackets exactly as it appears in the
   * output.
   */
  private static final String UNSATISFIED = "[CdiInjectionPointsInspection] Unsatisfied dependency: no bean matches the injection point";
  private static final String AMBIGUOUS = "[CdiInjectionPointsInspection] Ambiguous dependency: there are multiple beans that match the injection point";

  /**
   * Declaration of a runtime-retained qualifier annotation. The %s receives the annotation's name
   * and, for Level, also its members.
   */
  private static final String QUALIFIER =
    "@javax.inject.Qualifier @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface %s {}";

  /**
   * JUnit gives each test its own empty folder, so the projects written by different tests never
   * mix.
   */
  @TempDir
  Path folder;

  @Test
  void reportsUnsatisfiedAndAmbiguousInjectionPointsOfTheSample() throws Exception {
    // Expected for the sample: one ambiguous point on the tenth line of Shop.java, one unsatisfied
    // point on the thirteenth, and nothing else.
    assertEquals("src/main/java/com/acme/Shop.java:10: " + AMBIGUOUS + "\n" +
                 "src/main/java/com/acme/Shop.java:13: " + UNSATISFIED + "\n" +
                 "2 problems\n",
                 Main.run(Path.of("src/test/resources/samples/injection"), "inspect"));
  }

  /**
   * Puts the Shop pair in front of the caller's pairs, since the whole array is read as
   * alternating names and texts. Shop's text starts with the imports and the class header. After
   * the package line it receives, the first field sits on the fourth line of Shop.java, and every
   * expectation below counts from there.
   */
  private String inspectShop(String fields, String... files) throws Exception {
    String[] all = new String[files.length + 2];
    all[0] = "Shop";
    // Wildcard imports of javax.inject and javax.enterprise.inject let the fields use @Inject,
    // @Named, @Default, Instance and @Disposes without qualified names.
    all[1] = "import javax.inject.*; import javax.enterprise.inject.*;\npublic class Shop {\n" + fields + "\n}\n";
    System.arraycopy(files, 0, all, 2, files.length);
    return SampleProjects.inspect(folder, all);
  }

  @Test
  void qualifiersSelectTheBeans() throws Exception {
    // Only @Named("ink") fails. LaserPrinter answers @Named("laser") and FancyPrinter answers
    // @Fancy. @Default finds just LaserPrinter, because @Named alone leaves a bean its default
    // qualifier while FancyPrinter's @Fancy removes it.
    assertEquals("src/main/java/com/acme/Shop.java:4: " + UNSATISFIED + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject @Named(\"ink\") Printer unknownName;\n" +
                             "@Inject @Named(\"laser\") Printer laser;\n" +
                             "@Inject @Default Printer byDefault;\n" +
                             "@Inject @Fancy Printer fancy;",
                             "Printer", "public interface Printer {}",
                             "LaserPrinter", "@javax.inject.Named(\"laser\") public class LaserPrinter implements Printer {}",
                             "Fancy", QUALIFIER.formatted("Fancy"),
                             "FancyPrinter", "@Fancy public class FancyPrinter implements Printer {}"));
  }

  @Test
  void qualifierMembersAreCompared() throws Exception {
    // @Level(1) matches FirstPrinter, while @Level(3), the fifth line, matches no bean.
    // SecondPrinter's value is 2, and its note is @Nonbinding, so note takes no part in the match.
    assertEquals("src/main/java/com/acme/Shop.java:5: " + UNSATISFIED + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject @Level(1) Printer first;\n" +
                             "@Inject @Level(3) Printer third;",
                             "Printer", "public interface Printer {}",
                             "Level", QUALIFIER.formatted("Level { int value(); @javax.enterprise.util.Nonbinding String note() default \"\";"),
                             "FirstPrinter", "@Level(1) public class FirstPrinter implements Printer {}",
                             "SecondPrinter", "@Level(value = 2, note = \"x\") public class SecondPrinter implements Printer {}"));
  }

  @Test
  void producersAreBeans() throws Exception {
    // Money and Coin have only an int constructor, so the classes themselves are not beans and
    // only producers count. Money, @Fancy Money and String[] have one producer each, but Coin has
    // two: the coin() method and the otherCoin field. That makes the Coin field, on the sixth
    // line, the only ambiguous point.
    assertEquals("src/main/java/com/acme/Shop.java:6: " + AMBIGUOUS + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject Money money;\n" +
                             "@Inject @Fancy Money fancyMoney;\n" +
                             "@Inject Coin coin;\n" +
                             "@Inject String[] names;",
                             "Fancy", QUALIFIER.formatted("Fancy"),
                             "Money", "public class Money { Money(int cents) {} }",
                             "Coin", "public class Coin { Coin(int cents) {} }",
                             "Producers", "import javax.enterprise.inject.Produces;\n" +
                                          "public class Producers {\n" +
                                          "  @Produces Money money = new Money(1);\n" +
                                          "  @Produces @Fancy Money fancy() { return new Money(2); }\n" +
                                          "  @Produces Coin coin() { return new Coin(1); }\n" +
                                          "  @Produces Coin otherCoin = new Coin(2);\n" +
                                          "  @Produces String[] names() { return new String[0]; }\n" +
                                          "}"));
  }

  @Test
  void typedAndSpecializesNarrowTheBeans() throws Exception {
    // Both points see a single bean. @Typed({}) leaves HiddenEngine with no Engine type, and
    // CachedFileStore, which specializes FileStore, takes FileStore's place.
    assertEquals("0 problems\n",
                 inspectShop("@Inject Engine engine;\n" +
                             "@Inject Store store;",
                             "Engine", "public interface Engine {}",
                             "V8Engine", "public class V8Engine implements Engine {}",
                             "HiddenEngine", "@javax.enterprise.inject.Typed({}) public class HiddenEngine implements Engine {}",
                             "Store", "public interface Store {}",
                             "FileStore", "public class FileStore implements Store {}",
                             "CachedFileStore", "@javax.enterprise.inject.Specializes public class CachedFileStore extends FileStore {}"));
  }

  @Test
  void alternativesCountOnlyWhenEnabledInBeansXml() throws Exception {
    // Clock gets SystemClock, because FixedClock is an alternative not listed in beans.xml. Store
    // gets only MemoryStore, the enabled alternative, instead of being ambiguous with FileStore.
    // Phone has only the disabled FakePhone, so it is unsatisfied.
    assertEquals("src/main/java/com/acme/Shop.java:6: " + UNSATISFIED + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject Clock clock;\n" +
                             "@Inject Store store;\n" +
                             "@Inject Phone phone;",
                             "Clock", "public interface Clock {}",
                             "SystemClock", "public class SystemClock implements Clock {}",
                             "FixedClock", "@javax.enterprise.inject.Alternative public class FixedClock implements Clock {}",
                             "Store", "public interface Store {}",
                             "FileStore", "public class FileStore implements Store {}",
                             "MemoryStore", "@javax.enterprise.inject.Alternative public class MemoryStore implements Store {}",
                             "Phone", "public interface Phone {}",
                             "FakePhone", "@javax.enterprise.inject.Alternative public class FakePhone implements Phone {}",
                             "src/main/resources/META-INF/beans.xml",
                             "<beans bean-discovery-mode=\"all\"><alternatives><class>com.acme.MemoryStore</class></alternatives></beans>"));
  }

  @Test
  void vetoedClassesAndPackagesAreNoBeans() throws Exception {
    // OldStore is vetoed, but FileStore still serves Store. OldClock is the only Clock and sits in
    // com.acme.legacy, whose package-info is vetoed, so Clock is unsatisfied. Names containing '/'
    // are written as given paths, which is why these texts state their own package.
    assertEquals("src/main/java/com/acme/Shop.java:5: " + UNSATISFIED + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject Store store;\n" +
                             "@Inject Clock clock;",
                             "Store", "public interface Store {}",
                             "OldStore", "@javax.enterprise.inject.Vetoed public class OldStore implements Store {}",
                             "Clock", "public interface Clock {}",
                             "FileStore", "public class FileStore implements Store {}",
                             "src/main/java/com/acme/legacy/package-info.java", "@javax.enterprise.inject.Vetoed package com.acme.legacy;",
                             "src/main/java/com/acme/legacy/OldClock.java", "package com.acme.legacy; public class OldClock implements com.acme.Clock {}"));
  }

  @Test
  void discoveryModeAndScanExcludesDecideWhichClassesAreBeans() throws Exception {
    // With discovery mode annotated, PlainGreeter has no bean-defining annotation and drops out,
    // while the @ApplicationScoped ScopedGreeter stays. FileStore is @Dependent, but its package
    // matches the scan exclude com.acme.impl.*, so Store is unsatisfied.
    assertEquals("src/main/java/com/acme/Shop.java:5: " + UNSATISFIED + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject Greeter greeter;\n" +
                             "@Inject Store store;",
                             "Greeter", "public interface Greeter {}",
                             "PlainGreeter", "public class PlainGreeter implements Greeter {}",
                             "ScopedGreeter", "@javax.enterprise.context.ApplicationScoped public class ScopedGreeter implements Greeter {}",
                             "Store", "public interface Store {}",
                             "src/main/java/com/acme/impl/FileStore.java",
                             "package com.acme.impl; @javax.enterprise.context.Dependent public class FileStore implements com.acme.Store {}",
                             "src/main/resources/META-INF/beans.xml",
                             "<beans bean-discovery-mode=\"annotated\"><scan><exclude name=\"com.acme.impl.*\"/></scan></beans>"));
  }

  @Test
  void noBeansWhenDiscoveryModeIsNone() throws Exception {
    // Mode none discovers no class, not even the scoped one, so the only field is unsatisfied.
    assertEquals("src/main/java/com/acme/Shop.java:4: " + UNSATISFIED + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject Greeter greeter;",
                             "Greeter", "public interface Greeter {}",
                             "ScopedGreeter", "@javax.enterprise.context.ApplicationScoped public class ScopedGreeter implements Greeter {}",
                             "src/main/resources/META-INF/beans.xml", "<beans bean-discovery-mode=\"none\"/>"));
  }

  @Test
  void genericAndProviderTypesResolveByTheirClass() throws Exception {
    // Type arguments and Provider wrappers resolve to the class inside. Repo<String>, raw Repo and
    // Provider<Repo<String>> all find StringRepo. Provider<Store> finds both FileStore and DbStore
    // and is the one ambiguous point. Instance<Missing> draws no report even though Missing has no
    // implementation.
    assertEquals("src/main/java/com/acme/Shop.java:6: " + AMBIGUOUS + "\n" +
                 "1 problem\n",
                 inspectShop("@Inject Repo<String> strings;\n" +
                             "@Inject Repo rawRepo;\n" +
                             "@Inject javax.inject.Provider<Store> stores;\n" +
                             "@Inject javax.inject.Provider<Repo<String>> repos;\n" +
                             "@Inject Instance<Missing> missing;",
                             "Repo", "public interface Repo<T> {}",
                             "StringRepo", "public class StringRepo implements Repo<String> {}",
                             "Store", "public interface Store {}",
                             "FileStore", "public class FileStore implements Store {}",
                             "DbStore", "public class DbStore implements Store {}",
                             "Missing", "public interface Missing {}"));
  }

  @Test
  void jdkAndLibraryTypesResolveThroughTheirClassFiles() throws Exception {
    // With no other files, the candidate beans come from class files. StringBuilder and Random,
    // both on the fourth line, are satisfied. Cookie and Logger, neither of which has a public
    // constructor without parameters, are not. The disposer is reported by a separate inspection:
    // StringBuilder resolves as an injection point, but no producer of it exists.
    assertEquals("src/main/java/com/acme/Shop.java:5: " + UNSATISFIED + "\n" +
                 "src/main/java/com/acme/Shop.java:6: " + UNSATISFIED + "\n" +
                 "src/main/java/com/acme/Shop.java:7: [CdiUnknownProducersForDisposerMethodInspection] Cannot find a producer for the disposed parameter\n" +
                 "3 problems\n",
                 inspectShop("@Inject StringBuilder text; @Inject java.util.Random random;\n" +
                             "@Inject javax.servlet.http.Cookie cookie;\n" +
                             "@Inject java.util.logging.Logger logger;\n" +
                             "void close(@Disposes StringBuilder text) {}"));
  }
}
