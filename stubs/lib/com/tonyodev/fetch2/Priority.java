// Stand-in for the Fetch2 download library, written for this project: a request's priority (stored only).
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
