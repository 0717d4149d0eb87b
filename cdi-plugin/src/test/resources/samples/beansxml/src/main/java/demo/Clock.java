/*
 * Plain class that the sample beans.xml excludes from scanning by name.
 */
package demo;

public class Clock {
}
