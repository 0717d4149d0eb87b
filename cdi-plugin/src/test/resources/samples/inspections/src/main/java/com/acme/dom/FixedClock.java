/*
 * Class marked @Alternative directly, with no stereotype involved.
 */
package com.acme.dom;

import javax.enterprise.inject.Alternative;

@Alternative
public class FixedClock {
}
