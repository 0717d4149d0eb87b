/*
 * Class carrying only @Named, so CDI gives it the default name counter.
 */
package demo;

import javax.inject.Named;

@Named
public class Counter {
}
