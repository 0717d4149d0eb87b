/*
 * Alternative subclass of Clock, listed under alternatives in the sample beans.xml.
 */
package demo;

import javax.enterprise.inject.Alternative;

@Alternative
public class MockClock extends Clock {
}
