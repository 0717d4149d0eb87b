/*
 * Class marked @Vetoed, which under CDI keeps it from being discovered as a bean.
 */
package com.acme.dom;

import javax.enterprise.inject.Vetoed;

@Vetoed
public class VetoedClock {
}
