/*
 * Visibility manager of the CDI diagram; it declares no members of its own.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.diagram.DiagramVisibilityManager;

public class CdiDiagramVisibilityManager implements DiagramVisibilityManager {
}
