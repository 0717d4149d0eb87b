package com.intellij.cdi.highlighting;

/**
 * Base of the inspections that check bean descriptors: they override {@link #checkManagedBean}, which
 * {@link CdiBaseInspection} calls for each managed bean.
 */
public abstract class CdiBeanDescriptorInspection extends CdiBaseInspection {
}
