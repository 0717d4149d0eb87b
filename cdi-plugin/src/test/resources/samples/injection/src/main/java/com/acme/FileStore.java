/*
 * The second unqualified Store implementation, next to DbStore.
 */
package com.acme;

public class FileStore implements Store {
}
