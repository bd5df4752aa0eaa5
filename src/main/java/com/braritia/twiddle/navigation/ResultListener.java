package com.braritia.twiddle.navigation;

import android.os.Bundle;

import javax.annotation.Nullable;

/**
 * Receives a result code and an optional Bundle; data may be null.
 */
public interface ResultListener {
    void onResult(int resultCode, @Nullable Bundle data);
}
