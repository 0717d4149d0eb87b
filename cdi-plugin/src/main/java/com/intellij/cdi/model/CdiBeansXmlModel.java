package com.intellij.cdi.model;

import com.intellij.cdi.model.xml.Beans;
import com.intellij.util.xml.model.DomModel;

/**
 * The model of a beans.xml: its root and file.
 */
public interface CdiBeansXmlModel extends DomModel<Beans> {
}
