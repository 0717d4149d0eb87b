/*
 * Serializable type that NoteProducer produces into the session scope.
 */
package com.acme.proxy;

import java.io.Serializable;

public class Note implements Serializable {
}
