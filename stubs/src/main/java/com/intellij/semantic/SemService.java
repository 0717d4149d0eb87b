// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.semantic;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The semantic elements of a project's PSI, made by the providers that the {@code com.intellij.semContributor} extensions register. */
public final class SemService {
  private static final ExtensionPointName<SemContributor> EP_NAME = ExtensionPointName.create("com.intellij.semContributor");
  private static final Key<SemService> SERVICE_KEY = Key.create("SemService");

  private final Project myProject;
  private volatile List<Provider<?, ?>> myProviders;

  private SemService(Project project) { myProject = project; }

  public static SemService getSemService(Project project) {
    synchronized (SemService.class) {
      SemService service = project.getUserData(SERVICE_KEY);
      if (service == null) {
        service = new SemService(project);
        project.putUserData(SERVICE_KEY, service);
      }
      return service;
    }
  }

  /** The first element of {@code key} (or of one of its sub-keys) that a provider makes for {@code psi}; null if none. */
  @SuppressWarnings("unchecked")
  public <T> T getSemElement(SemKey<?> key, PsiElement psi) {
    if (psi == null) return null;
    // The providers run again on every call, with none of the platform's caching of results.
    for (Provider<?, ?> provider : getProviders()) {
      Object element = provider.apply(key, psi);
      if (element != null) return (T)element;
    }
    return null;
  }

  private List<Provider<?, ?>> getProviders() {
    List<Provider<?, ?>> providers = myProviders;
    if (providers == null) {
      synchronized (this) {
        providers = myProviders;
        if (providers == null) {
          List<Provider<?, ?>> registered = new ArrayList<>();
          SemRegistrar registrar = new SemRegistrar() {
            @Override
            public <T, V extends PsiElement> void registerSemElementProvider(SemKey<T> key, Class<V> place,
                                                                             Function<? super V, ? extends T> provider) {
              registered.add(new Provider<>(key, place, provider));
            }
          };
          for (SemContributor contributor : EP_NAME.getExtensionList()) {
            contributor.registerSemProviders(registrar, myProject);
          }
          myProviders = providers = List.copyOf(registered);
        }
      }
    }
    return providers;
  }

  private record Provider<T, V extends PsiElement>(SemKey<T> key, Class<V> place, Function<? super V, ? extends T> provider) {
    T apply(SemKey<?> requested, PsiElement psi) {
      if (!key.isKindOf(requested) || !place.isInstance(psi)) return null;
      return provider.apply(place.cast(psi));
    }
  }
}
