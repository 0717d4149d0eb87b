/*
 * Class that is both vetoed and marked as an alternative.
 */
package com.acme.alternative;

import javax.enterprise.inject.Alternative;
import javax.enterprise.inject.Vetoed;

@Vetoed
@Alternative
public class VetoedClock {
}
