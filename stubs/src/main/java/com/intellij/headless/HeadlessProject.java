// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): a project folder opened as one module.
package com.intellij.headless;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.xml.DomManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The module has the sources {@code src/main/java}, the tests {@code src/test/java}, the resources beside them
 * and, as libraries, the given jars.
 */
public final class HeadlessProject extends UserDataHolderBase implements Project {
  private static final Map<Class<?>, Class<?>> SERVICE_IMPLEMENTATIONS = new ConcurrentHashMap<>();
  private final Path myBase;
  private final List<Path> myJars;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final HeadlessModule myModule = new HeadlessModule();
  private final List<Path> myWritten = new ArrayList<>();
  private JavacModel myModel;

  public HeadlessProject(Path base, List<Path> jars) {
    myBase = base.toAbsolutePath().normalize();
    myJars = jars;
    myServices.put(PsiManager.class, new PsiManagerImpl(this));
    myServices.put(JavaPsiFacade.class, new JavaPsiFacadeImpl(this));
    myServices.put(DomManager.class, DomManager.getDomManager(this));
    reload();
  }

  /** Parses and attributes the sources again, as after an edit. */
  public void reload() {
    try (Stream<Path> files = Files.walk(myBase)) {
      List<Path> sources = files.filter(p -> p.toString().endsWith(".java") && isSourceRoot(p)).sorted().toList();
      myModel = new JavacModel(this, sources, myJars);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private boolean isSourceRoot(Path file) {
    Path relative = myBase.relativize(file);
    return relative.startsWith(Path.of("src", "main", "java")) || relative.startsWith(Path.of("src", "test", "java"));
  }

  public JavacModel getModel() { return myModel; }

  /** An edit: writes the file's new text and builds the PSI again. */
  void write(Path file, String text) {
    try {
      Files.writeString(file, text);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    myWritten.add(file);
    PsiModificationTracker.incCounter();
    reload();
  }

  /** The files that edits wrote. */
  public List<Path> getWritten() { return myWritten; }

  public Module getModule() { return myModule; }

  public Path getBase() { return myBase; }

  public static HeadlessProject of(Project project) { return (HeadlessProject)project; }

  boolean isInContent(VirtualFile file) {
    return !(file.getFileSystem() instanceof JarFileSystem) && file.toNioPath().toAbsolutePath().startsWith(myBase);
  }

  boolean isTest(VirtualFile file) {
    return isInContent(file) && myBase.relativize(file.toNioPath().toAbsolutePath()).startsWith(Path.of("src", "test"));
  }

  @Override
  public String getName() { return myBase.getFileName().toString(); }

  /**
   * This uses the platform's file separator, so on Windows it has backslashes, whereas the
   * platform's base path is system-independent with forward slashes.
   */
  @Override
  public String getBasePath() { return myBase.toString(); }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      // not computeIfAbsent: creating a service may ask for other services
      service = create(SERVICE_IMPLEMENTATIONS.getOrDefault(serviceClass, serviceClass), this);
      Object earlier = myServices.putIfAbsent(serviceClass, service);
      if (earlier != null) service = earlier;
    }
    return (T)service;
  }

  /** A project service that a plugin.xml declares: the class it is asked for by and the class that implements it. */
  public static void registerService(Class<?> serviceInterface, Class<?> implementation) {
    SERVICE_IMPLEMENTATIONS.put(serviceInterface, implementation);
  }

  static Object create(Class<?> implementation, Object owner) {
    try {
      for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
        constructor.setAccessible(true);
        if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(owner)) return constructor.newInstance(owner);
      }
      for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
        // the project, then other services of the project
        Class<?>[] types = constructor.getParameterTypes();
        if (types.length < 2 || !types[0].isInstance(owner) || !(owner instanceof Project project)) continue;
        Object[] arguments = new Object[types.length];
        arguments[0] = owner;
        for (int i = 1; i < types.length; i++) arguments[i] = project.getService(types[i]);
        return constructor.newInstance(arguments);
      }
      Constructor<?> constructor = implementation.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create " + implementation.getName(), e);
    }
  }

  /**
   * This project is never disposed in this stub, whereas a platform project reports disposed once
   * it is closed; the module below does the same.
   */
  @Override
  public boolean isDisposed() { return false; }

  @Override
  public String toString() { return "Project:" + getName(); }

  private final class HeadlessModule extends UserDataHolderBase implements Module {
    private final Map<Class<?>, Object> myModuleServices = new ConcurrentHashMap<>();

    @Override
    public Project getProject() { return HeadlessProject.this; }

    @Override
    public String getName() { return HeadlessProject.this.getName(); }

    @Override
    public boolean isDisposed() { return false; }

    @Override
    public GlobalSearchScope getModuleContentScope() { return new GlobalSearchScope(HeadlessProject.this, HeadlessProject.this::isInContent, false); }

    @Override
    public GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
      return new GlobalSearchScope(HeadlessProject.this, file -> file.getFileSystem() instanceof JarFileSystem
                                                               || isInContent(file) && (includeTests || !isTest(file)), true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) { return (T)myModuleServices.computeIfAbsent(serviceClass, c -> create(c, this)); }

    @Override
    public String toString() { return "Module:" + getName(); }
  }
}
