// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.web.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.web.WebRoot;

import java.util.List;

/** The web part of a module: its web resource directories. */
public final class WebFacet {
  public static final FacetTypeId<WebFacet> ID = new FacetTypeId<>();
  private final List<WebRoot> myWebRoots;

  public WebFacet(List<WebRoot> webRoots) { myWebRoots = webRoots; }

  public List<WebRoot> getWebRoots() { return myWebRoots; }
}
