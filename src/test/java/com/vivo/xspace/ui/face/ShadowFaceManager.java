package com.vivo.xspace.ui.face;

import android.hardware.biometrics.CryptoObject;
import android.hardware.face.Face;
import android.hardware.face.FaceManager;
import android.os.CancellationSignal;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * The device's face service for the tests: one enrolled face, and each authenticate call answers
 * the callback with the outcome the test set (recognised, not recognised, or an error code).
 */
@Implements(value = FaceManager.class, isInAndroidSdk = false)
public class ShadowFaceManager {
    /** null: recognised; -1: not recognised; else the error code. */
    static Integer outcome;
    static int authenticateCalls;

    @Implementation
    protected List<Face> getEnrolledFaces() {
        return Collections.singletonList(new Face("face", 7, 0));
    }

    @Implementation
    protected void authenticate(CryptoObject crypto, CancellationSignal cancel,
            FaceManager.AuthenticationCallback callback, Handler handler, int userId) {
        authenticateCalls++;
        if (outcome == null) {
            callback.onAuthenticationSucceeded(
                    new FaceManager.AuthenticationResult(crypto, getEnrolledFaces().get(0), userId, true));
        } else if (outcome == -1) {
            callback.onAuthenticationFailed();
        } else {
            callback.onAuthenticationError(outcome, "error " + outcome);
        }
    }
}
