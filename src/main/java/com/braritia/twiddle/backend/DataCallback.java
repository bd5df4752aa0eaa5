/*
 * Base callback: subclasses must handle data, while errors are ignored unless overridden.
 */
package com.braritia.twiddle.backend;

public abstract class DataCallback<T> {
  public abstract void onDataAvailable(T data);
  public void onDataError(String error){}
}
