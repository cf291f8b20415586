/*
 * Answers face-unlock questions: whether the device declares face hardware, whether a face is
 * enrolled, and whether face unlock should be offered. getFaceManager is the shared gate: both
 * enrollment checks call it and report false when it returns null. supportsFaceUnlock uses
 * package-manager features only, and also rejects devices where isPopupFrontCamera reports true.
 */
package app.compat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.face.Face;
import android.hardware.face.FaceManager;
import android.util.FtFeature;

import java.util.List;

public class FaceUtil {
    /**
     * Returns null only when neither the platform face feature nor the vendor face-biometrics
     * feature is declared. Otherwise it fetches the system service named "face" and casts it to
     * FaceManager.
     */
    @SuppressLint("WrongConstant")
    public static FaceManager getFaceManager(Context context) {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_FACE) && !pm.hasSystemFeature("vendor.vivo.hardware.biometrics.face")) {
            XSpaceLog.logDebug("FaceUtil","not support FEATURE_FACE");
            return null;
        } else {
            return (FaceManager) context.getSystemService("face");
        }
    }

    /**
     * 已经录入人脸
     */
    public static boolean hasEnrolledFace(Context context) {
        FaceManager faceManager = getFaceManager(context);
        if (faceManager != null) {
            // A null list and an empty list both count as no enrolled face.
            List<Face> list = faceManager.getEnrolledFaces();
            if (list != null && !list.isEmpty()) {
                XSpaceLog.logDebug("FaceUtil","hasEnrollFace true");
                return true;
            }
        }
        XSpaceLog.logDebug("FaceUtil","hasEnrollFace false");
        return false;
    }


    /**
     * @return 如果已经录入，return true
     */
    public static boolean hasEnrolledTemplates(Context context) {
        FaceManager faceManager = getFaceManager(context);

        boolean hasFaceFeature = false;
        // Without a manager the result stays false.
        if (faceManager != null) {
            hasFaceFeature = faceManager.hasEnrolledTemplates();
        }

        XSpaceLog.logDebug("FaceUtil","hasEnrollFace = " + hasFaceFeature);
        return hasFaceFeature;
    }

    /**
     * 弹出式 true
     */
    public static Boolean isPopupFrontCamera() {
        // The result is boxed on return, and supportsFaceUnlock unboxes it.
        boolean isVisible = FtFeature.isFeatureSupport(64);

        XSpaceLog.logDebug("FaceUtil","isPopupFrontCamera: " + isVisible);
        return isVisible;
    }

    /**
     * 判断支持人脸
     */
    public static boolean supportsFaceUnlock(Context context) {
        // A null context counts as unsupported instead of throwing.
        if (context == null) {
            return false;
        }
        // Uses the same two feature checks as getFaceManager, but isPopupFrontCamera must also be
        // false; for example, face feature present and flag true gives false.
        boolean support = (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE)
                || context.getPackageManager().hasSystemFeature("vendor.vivo.hardware.biometrics.face"))
                &&
                !isPopupFrontCamera();
        return support;
    }

}
