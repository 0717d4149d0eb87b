/*
 * Class in package demo.legacy, which the beans.xml wildcard exclude covers.
 */
package demo.legacy;

public class OldClock {
}
