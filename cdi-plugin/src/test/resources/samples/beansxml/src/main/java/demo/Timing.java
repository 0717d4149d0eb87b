/*
 * Interceptor class that the sample beans.xml resolves under its interceptors entry.
 */
package demo;

import javax.interceptor.Interceptor;

@Interceptor
public class Timing {
}
