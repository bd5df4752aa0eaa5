package com.braritia.twiddle.camera;

/**
 * Interface with no methods; the camera view implements it.
 */
public interface CameraControl {
}
