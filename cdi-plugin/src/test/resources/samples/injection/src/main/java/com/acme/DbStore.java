/*
 * One of two unqualified Store implementations, so Store has two candidates.
 */
package com.acme;

public class DbStore implements Store {
}
