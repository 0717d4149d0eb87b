package com.intellij.cdi.toolWindow.beans

import com.intellij.cdi.resources.CdiBundle
import com.intellij.microservices.jvm.beans.BeanStereotype
import com.intellij.microservices.jvm.beans.FrameworkBeansPresentation
import icons.JavaUltimateIcons
import java.util.function.Supplier

private val CDI_PRESENTATION: FrameworkBeansPresentation = FrameworkBeansPresentation(
  name = "CDI",
  icon = JavaUltimateIcons.Cdi.CdiToolWindow,
  description = CdiBundle.message("beans.tool.window.name"),
)

private val CDI_BEAN_STEREOTYPE = object : BeanStereotype("bean", null, Supplier { "Bean" }) {}
