/*
 * Supplies the bundled beans.xml schema to the XML support. The provider applies only to files
 * named exactly beans.xml in a module where CDI is installed, and getSchema maps the namespace URL
 * to a packaged XSD resource. It then returns that resource as an XML PSI file found through the
 * base file's PSI manager.
 */
package com.intellij.cdi.model;

import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.xml.XmlSchemaProvider;

import java.net.URL;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiBeansXmlSchemaProvider
  extends XmlSchemaProvider
{
  public boolean isAvailable(@NotNull XmlFile file)
  {
    // The name check is exact and case-sensitive, so a file named Beans.xml is not covered.
    if (!"beans.xml".equals(file.getName())) {
      return false;
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(file);
    return CdiCommonUtils.isCdiInstalled(module);
  }
  
  public XmlFile getSchema(@NotNull @NonNls String url, @Nullable Module module, @NotNull PsiFile baseFile){
    // Without a module no schema is offered.
    if (module == null) return null;
    String resourceName = getResourceName(url);
     if (resourceName == null) {
       return null;
     }
     // The name starts with a slash, so it is looked up from the root of the class path, not next
     // to this class.
     URL resource = CdiBeansXmlSchemaProvider.class.getResource(resourceName);
	 if (resource != null) {
		 VirtualFile virtualFile = VfsUtil.findFileByURL(resource);
		 PsiFile psiFile = baseFile.getManager().findFile(virtualFile);
		 // A resource that does not resolve to XML PSI gives null instead of a cast failure.
		 return (psiFile instanceof XmlFile) ? ((XmlFile)psiFile) : null;
	}
	return null;
  }
  
  @Nullable
  private static String getResourceName(String url)
  {
    if (url.startsWith("http://xmlns.jcp.org/xml/ns/javaee")) {
      return "/resources/schemas/beans_1_1.xsd";
    }
    if (url.startsWith("http://java.sun.com/xml/ns/javaee")) {
      return "/resources/schemas/beans_1_0.xsd";
    }
    return null;
  }
}
