// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.facet;

import com.intellij.headless.HeadlessProject;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The facets of a module: the host gives a module with {@code src/main/webapp} a web facet "Web" with that root. */
public final class ModifiableFacetModel {
  private final Module myModule;

  public ModifiableFacetModel(Module module) { myModule = module; }

  @SuppressWarnings("unchecked")
  public <F> F findFacet(FacetTypeId<F> type, String name) {
    Path webapp = HeadlessProject.of(myModule.getProject()).getBase().resolve("src/main/webapp");
    if (type != WebFacet.ID || !"Web".equals(name) || !Files.isDirectory(webapp)) return null;
    // A new facet per call; the platform returns registered facets.
    return (F)new WebFacet(List.of(new WebRoot(VirtualFile.of(webapp))));
  }
}
