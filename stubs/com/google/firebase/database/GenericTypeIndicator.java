// Stand-in for the Realtime Database's GenericTypeIndicator (not served here): an anonymous subclass
// carries the generic type a snapshot is read as.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
