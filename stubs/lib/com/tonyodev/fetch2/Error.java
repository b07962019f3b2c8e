// Stand-in for the Fetch2 download library, written for this project: why a request or transfer failed.
package com.tonyodev.fetch2;

/**
 * Fetch2's Error has many more values than these four.
 */
public enum Error {
    NONE, FETCH_CLOSED, HTTP_ERROR, CONNECTION_ERROR
}
