package com.braritia.twiddle.camera;

/**
 * Empty interface declaring no methods or constants.
 */
public interface CameraFeature {
}
