/*
 * Alternative class without @Vetoed, the counterpart of VetoedClock.
 */
package com.acme.alternative;

import javax.enterprise.inject.Alternative;

@Alternative
public class FixedClock {
}
