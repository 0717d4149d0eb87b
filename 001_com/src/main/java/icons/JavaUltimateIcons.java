package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JavaUltimateIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, JavaUltimateIcons.class);
  }

  public static final class Cdi {
    public static final Icon Bean = load("/javaee/cdi/bean.svg");
    public static final Icon BeanFactory = load("/javaee/cdi/beanFactory.svg");
    public static final Icon Cdi = load("/javaee/cdi/cdi.svg");
    public static final Icon CdiToolWindow = load("/javaee/cdi/cdiToolWindow.svg");
  }
}
