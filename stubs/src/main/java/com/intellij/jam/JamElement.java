// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam;

import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.semantic.SemKey;

/** An element of the JAM model: a plug-in object over an annotated PSI element. */
public interface JamElement {
  SemKey<JamAnnotationMeta> JAM_ANNOTATION_KEY = SemKey.createKey("JamAnnotation");
}
