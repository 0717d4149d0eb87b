/*
 * Registers the plugin's CDI inspections with the platform through InspectionToolProvider and
 * supplies the file template group descriptor, titled with the localized CDI framework name and
 * shown with the CDI icon. Neither method keeps state, so each call builds a new array or
 * descriptor.
 */
package com.intellij.cdi;

import com.intellij.cdi.highlighting.CdiAlternativeInspection;
import com.intellij.cdi.highlighting.CdiDecoratorInspection;
import com.intellij.cdi.highlighting.CdiDisposerMethodInspection;
import com.intellij.cdi.highlighting.CdiDomBeansInspection;
import com.intellij.cdi.highlighting.CdiInjectInspection;
import com.intellij.cdi.highlighting.CdiInjectionPointsInspection;
import com.intellij.cdi.highlighting.CdiInterceptorInspection;
import com.intellij.cdi.highlighting.CdiManagedBeanInconsistencyInspection;
import com.intellij.cdi.highlighting.CdiNormalScopeInspection;
import com.intellij.cdi.highlighting.CdiObservesInspection;
import com.intellij.cdi.highlighting.CdiScopeInspection;
import com.intellij.cdi.highlighting.CdiSpecializesInspection;
import com.intellij.cdi.highlighting.CdiStereotypeInspection;
import com.intellij.cdi.highlighting.CdiStereotypeRestrictionsInspection;
import com.intellij.cdi.highlighting.CdiTypedAnnotationInspection;
import com.intellij.cdi.highlighting.CdiUnknownProducersForDisposerMethodInspection;
import com.intellij.cdi.highlighting.CdiUnproxyableBeanTypesInspection;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.codeInspection.InspectionToolProvider;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory;

import icons.CdiCoreIcons;

public class CdiApplicationComponent implements FileTemplateGroupDescriptorFactory, InspectionToolProvider {
  public CdiApplicationComponent() {
  }

  public Class[] getInspectionClasses() {


    // Returns a new array of seventeen inspection classes on every call, and the platform creates
    // the inspection tools from these classes. To add an inspection to the CDI set, put its class
    // in this list; a class left out here is not offered through this provider.
    return new Class[]{
        //Standard CDI inspections
        CdiInjectInspection.class,
        CdiManagedBeanInconsistencyInspection.class,
        CdiStereotypeRestrictionsInspection.class,
        CdiObservesInspection.class,
        CdiDecoratorInspection.class,
        CdiSpecializesInspection.class,
        CdiDisposerMethodInspection.class,
        CdiUnknownProducersForDisposerMethodInspection.class,
        CdiUnproxyableBeanTypesInspection.class,
        CdiStereotypeInspection.class,
        CdiInterceptorInspection.class,
        CdiInjectionPointsInspection.class,
        CdiTypedAnnotationInspection.class,
        CdiNormalScopeInspection.class,
        CdiDomBeansInspection.class,
        CdiAlternativeInspection.class,
        CdiScopeInspection.class
    };
  }

  @Override
  public FileTemplateGroupDescriptor getFileTemplatesDescriptor() {
    // The group title comes from the resource bundle key, so a renamed or missing key changes what
    // the template settings show for this group.
    return new FileTemplateGroupDescriptor(CdiBundle.message("cdi.framework.name"), CdiCoreIcons.Cdi);
  }
}
