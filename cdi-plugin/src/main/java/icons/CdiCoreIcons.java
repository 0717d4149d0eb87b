/*
 * Holds the plugin's icons as static constants. Each one is loaded through IconLoader from a
 * resource path, resolved against this class. The nested Gutter class holds a separate set of
 * images from the gutter folder under the same constant names.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class CdiCoreIcons {

    /**
     * This is the private helper for both classes. Java lets the nested Gutter class call it
     * directly.
     */
    private static Icon load(String path) {
        return IconLoader.getIcon(path, CdiCoreIcons.class);
    }

    /**
     * All twelve constants below are created when CdiCoreIcons is first initialized, so touching
     * any one of them loads every icon in this list.
     */
    public static final Icon Binding = load("/resources/icons/binding.png");
    public static final Icon Cdi = load("/resources/icons/cdi.png");
    public static final Icon CdiBean = load("/resources/icons/cdiBean.png");
    public static final Icon CdiToolWindow = load("/resources/icons/cdiToolWindow.png");
    public static final Icon Decorator = load("/resources/icons/decorator.png");
    public static final Icon Deployments = load("/resources/icons/deployments.png");
    public static final Icon GotoFires = load("/resources/icons/gotoFires.png");
    public static final Icon GotoObserves = load("/resources/icons/gotoObserves.png");
    public static final Icon Inject = load("/resources/icons/inject.png");
    public static final Icon Interceptors = load("/resources/icons/interceptors.png");
    public static final Icon Produces = load("/resources/icons/produces.png");
    public static final Icon Scopes = load("/resources/icons/scopes.png");

    /**
     * Gutter is a separate class, so its four icons load only when Gutter itself is first used,
     * not together with the outer constants.
     */
    public static class Gutter  {
        public static final Icon CdiBean = load("/resources/icons/gutter/cdiBean.png");
        public static final Icon GotoFires = load("/resources/icons/gutter/gotoFires.png");
        public static final Icon GotoObserves = load("/resources/icons/gutter/gotoObserves.png");
        public static final Icon Inject = load("/resources/icons/gutter/inject.png");
    }
}
