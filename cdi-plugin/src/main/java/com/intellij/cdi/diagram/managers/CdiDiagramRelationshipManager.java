/*
 * Supplies the diagram's relationship manager for CDI bean descriptors, answering each dependency
 * query with null whatever the source, target or category.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.openapi.components.Service;

/**
 * Registered as an application-level service, so one instance is shared by every open project.
 */
@Service(Service.Level.APP)
public final class CdiDiagramRelationshipManager implements DiagramRelationshipManager<CdiBeanDescriptor<?>> {
    @Override
    public DiagramRelationshipInfo getDependencyInfo(CdiBeanDescriptor source, CdiBeanDescriptor target, DiagramCategory dependencyCategory) {
        return null;
    }
}
