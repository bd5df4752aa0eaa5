/*
 * A single-method callback that receives one String value.
 */
package com.braritia.twiddle.fragments;

public interface StringConsumer {
    void accept(String value);
}
