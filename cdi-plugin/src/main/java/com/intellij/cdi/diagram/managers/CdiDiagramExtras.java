/*
 * Diagram extras for CDI bean descriptors, with nothing added to the framework's base class.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.diagram.extras.DiagramExtras;

public class CdiDiagramExtras extends DiagramExtras<CdiBeanDescriptor<?>> {
}
