// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam;

import com.intellij.jam.annotations.JamPsiConnector;
import com.intellij.jam.annotations.JamPsiValidity;
import com.intellij.psi.PsiElement;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.NamingStrategy;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.ExceptionMethod;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.This;
import net.bytebuddy.matcher.ElementMatcher;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static net.bytebuddy.matcher.ElementMatchers.isAbstract;
import static net.bytebuddy.matcher.ElementMatchers.isAnnotatedWith;

/**
 * Makes the objects of the plug-in's JAM element classes. An abstract element class gets a subclass generated at run
 * time (once per class, in the element class's own class loader and package) whose {@link JamPsiConnector} method
 * returns the PSI element and whose {@link JamPsiValidity} method returns {@code isValid()} of it.
 */
public final class JamClassGenerator {
  private static final String PSI_FIELD = "jam$psiElement";
  private static final Map<Class<?>, Class<?>> GENERATED = new ConcurrentHashMap<>();
  /** The PSI element of the object under construction, for connectors called from a constructor. */
  private static final ThreadLocal<PsiElement> CONSTRUCTING = new ThreadLocal<>();

  private JamClassGenerator() { }

  /** Implemented by the generated classes: holds the PSI element. */
  public interface PsiHolder {
    PsiElement getJam$psiElement();

    void setJam$psiElement(PsiElement psiElement);
  }

  /** The body of the {@link JamPsiConnector} methods. */
  public static final class PsiConnector {
    private PsiConnector() { }

    @RuntimeType
    public static Object getPsiElement(@This PsiHolder holder) {
      PsiElement element = holder.getJam$psiElement();
      return element != null ? element : CONSTRUCTING.get();
    }
  }

  /** The body of the {@link JamPsiValidity} methods. */
  public static final class PsiValidity {
    private PsiValidity() { }

    public static boolean isPsiValid(@This PsiHolder holder) {
      PsiElement element = (PsiElement)PsiConnector.getPsiElement(holder);
      return element != null && element.isValid();
    }
  }

  /** A new object of {@code jamClass} over {@code psi}; its constructor that takes the PSI element is used if it has one. */
  public static <T> T instantiate(Class<? extends T> jamClass, PsiElement psi) {
    Class<?> implClass = jamClass.isInterface() || Modifier.isAbstract(jamClass.getModifiers())
                         ? GENERATED.computeIfAbsent(jamClass, JamClassGenerator::generate)
                         : jamClass;
    Constructor<?> constructor = findConstructor(implClass, psi);
    PsiElement outer = CONSTRUCTING.get();
    CONSTRUCTING.set(psi);
    try {
      constructor.setAccessible(true);
      Object element = constructor.getParameterCount() == 0 ? constructor.newInstance() : constructor.newInstance(psi);
      if (element instanceof PsiHolder holder) {
        holder.setJam$psiElement(psi);
      }
      return jamClass.cast(element);
    }
    catch (InstantiationException | IllegalAccessException e) {
      throw new IllegalStateException("Cannot create " + jamClass.getName() + " for " + psi, e);
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException runtime) throw runtime;
      if (cause instanceof Error error) throw error;
      throw new IllegalStateException("Cannot create " + jamClass.getName() + " for " + psi, cause);
    }
    finally {
      if (outer == null) CONSTRUCTING.remove(); else CONSTRUCTING.set(outer);
    }
  }

  private static Constructor<?> findConstructor(Class<?> implClass, PsiElement psi) {
    Constructor<?> noArg = null;
    for (Constructor<?> constructor : implClass.getDeclaredConstructors()) {
      Class<?>[] parameterTypes = constructor.getParameterTypes();
      if (parameterTypes.length == 1 && parameterTypes[0].isInstance(psi)) return constructor;
      if (parameterTypes.length == 0) noArg = constructor;
    }
    if (noArg == null) {
      throw new IllegalStateException(implClass.getName() + " has neither a constructor taking " + psi + " nor one without arguments");
    }
    return noArg;
  }

  private static Class<?> generate(Class<?> jamClass) {
    ElementMatcher.Junction<MethodDescription> connector = isAbstract().and(isAnnotatedWith(JamPsiConnector.class));
    ElementMatcher.Junction<MethodDescription> validity = isAbstract().and(isAnnotatedWith(JamPsiValidity.class));
    try {
      // Byte Buddy applies the last matching registration: other abstract methods < connector/validity < the holder.
      return new ByteBuddy()
        .with(new NamingStrategy.SuffixingRandom("JamImpl"))
        .subclass(jamClass, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_OPENING)
        .method(isAbstract())
        .intercept(ExceptionMethod.throwing(UnsupportedOperationException.class, "not a JAM accessor: " + jamClass.getName()))
        .method(connector).intercept(MethodDelegation.to(PsiConnector.class))
        .method(validity).intercept(MethodDelegation.to(PsiValidity.class))
        .defineField(PSI_FIELD, PsiElement.class, Visibility.PRIVATE)
        .implement(PsiHolder.class).intercept(FieldAccessor.ofField(PSI_FIELD))
        .make()
        .load(jamClass.getClassLoader(), ClassLoadingStrategy.UsingLookup.of(MethodHandles.privateLookupIn(jamClass, MethodHandles.lookup())))
        .getLoaded();
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot define the JAM implementation of " + jamClass.getName(), e);
    }
  }
}
