/*
 * Blurs bitmaps with the RenderScript intrinsic Gaussian blur. A caller runs prepare to build the
 * RenderScript context, the blur script and an input and output allocation sized from one bitmap.
 * It then calls blur as often as needed with bitmaps of that same size and format, and finally
 * calls release to free the native objects. The app's debuggable flag decides whether a
 * RenderScript start-up failure is rethrown or swallowed.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 高斯模糊
 */
class RenderScriptBlur {
    /**
     * Stays null until isDebuggable first receives a non-null context; being static, it is shared
     * by all instances.
     */
    static Boolean debuggableCache;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    static boolean isDebuggable(Context context) {
        if (debuggableCache == null && context != null) {
            debuggableCache = (context.getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        // Boxing a boolean yields the canonical Boolean.TRUE, so this reference check works; a
        // cache that is still null reads as false.
        if (RenderScriptBlur.debuggableCache == Boolean.TRUE)
            return true;
        return false;
    }

    /**
     * Precondition: prepare has returned true. Both bitmaps must match the size and config of the
     * bitmap given to prepare, because the allocations were typed from it.
     */
    public void blur(Bitmap input, Bitmap output) {
        inputAllocation.copyFrom(input);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
    }

    /**  
     * 初始化
     */
    public boolean prepare(Context context, Bitmap inputBitmap, float radius) {
        // The context and script are built once and reused on later calls; only the radius and the
        // allocations are redone on each call.
        if (renderScript == null) {
            try {
                // Initialize RenderScript and the script to be used
                renderScript = RenderScript.create(context);
                blurScript = ScriptIntrinsicBlur.create(renderScript,
                        Element.U8_4(renderScript));
            } catch (RSRuntimeException e) {
                // Debuggable builds surface the failure. Other builds drop any partial state and
                // return false, so the caller can skip blurring.
                if (RenderScriptBlur.isDebuggable(context)) {
                    throw e;
                } else {
                    release();
                }
                return false;
            }
        }

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        blurScript.setRadius(radius);
        inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        return true;
    }

    /**
     * Destroys the allocations and the script before the context they belong to. It nulls every
     * field, so the next prepare recreates all of them.
     */
    public void release() {
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }

        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }

        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

}
