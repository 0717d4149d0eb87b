/*
 * Holds the CDI plugin's icons as static constants, each loaded by resource path relative to this
 * class. They are grouped into the nested Cdi class for general icons and Cdi.Gutter for editor
 * gutter markers.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/** The icons of the Java EE / CDI support (blank placeholders in the headless host). */
public final class JavaUltimateIcons {
  /**
   * IconLoader resolves the path against this class, so the resources must sit on its class path.
   */
  private static Icon load(String path) {
    return IconLoader.getIcon(path, JavaUltimateIcons.class);
  }

  public static final class Cdi {
    public static final Icon Bean = load("/icons/cdi/bean.svg");
    public static final Icon BeanFactory = load("/icons/cdi/beanFactory.svg");
    public static final Icon Cdi = load("/icons/cdi/cdi.svg");
    public static final Icon CdiToolWindow = load("/icons/cdi/cdiToolWindow.svg");

    /**
     * A nested class is initialized on first access to one of its fields, so the gutter icons load
     * only when a gutter icon is first used.
     */
    public static final class Gutter {
      public static final Icon Bean = load("/icons/cdi/gutter/bean.svg");
      public static final Icon BeanFactory = load("/icons/cdi/gutter/beanFactory.svg");
      public static final Icon Listener = load("/icons/cdi/gutter/listener.svg");
      public static final Icon Publisher = load("/icons/cdi/gutter/publisher.svg");
      public static final Icon ShowAutowiredCandidates = load("/icons/cdi/gutter/showAutowiredCandidates.svg");
      public static final Icon ShowAutowiredDependencies = load("/icons/cdi/gutter/showAutowiredDependencies.svg");
    }
  }
}
