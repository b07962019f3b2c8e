// Stand-in for the Fetch2 download library, written for this project: a one-argument callback.
package com.tonyodev.fetch2;

public interface Func<T> {
    void call(T result);
}
