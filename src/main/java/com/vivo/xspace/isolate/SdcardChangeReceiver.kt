/*
 * Listens for removable storage and USB broadcasts and reacts to every one of them by marking
 * RemovableDiskManager as needing an update. The companion's registerReceiver must be called once
 * with a Context to start listening. It builds two filters and registers one shared receiver
 * instance for both. On Android 14 and later it passes an export flag obtained from
 * ReflectionUtils.
 */
package com.vivo.xspace.isolate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import app.compat.util.ReflectionUtils
import app.compat.util.VersionUtils
import vivo.util.VLog

class SdcardChangeReceiver : BroadcastReceiver() {

    companion object {
        fun registerReceiver(context: Context) {
            // Media broadcasts carry a file URI, so this filter needs the "file" data scheme or
            // none of these actions would match.
            val filter = IntentFilter().apply {
                addDataScheme("file")
                addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                addAction(Intent.ACTION_MEDIA_REMOVED)
                addAction(Intent.ACTION_MEDIA_MOUNTED)
                addAction(Intent.ACTION_MEDIA_SHARED)
                addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
                addAction(Intent.ACTION_MEDIA_UNMOUNTABLE)
                addAction(Intent.ACTION_MEDIA_NOFS)
                addAction(Intent.ACTION_MEDIA_EJECT)
            }
            // Kept separate from the media filter because these intents carry no file data and
            // would not match a filter that requires a scheme.
            val usbFilter = IntentFilter().apply {
                addAction("ACTION_PREPARE_SET_USB_MANUAL")
                // The USB attach and detach actions are only listened for on Android 13 and later;
                // older versions get only the custom action.
                if (VersionUtils.isAtLeastAndroid13()) {
                    addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                    addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                }
            }
            try {
                val receiver = SdcardChangeReceiver()
                // Both registrations use the same receiver object, so every matching broadcast
                // reaches the same onReceive.
                if (VersionUtils.isAtLeastAndroid14()) {
                    context.registerReceiver(
                        receiver,
                        filter,
                        ReflectionUtils.getReceiverExportedFlag()
                    )
                    context.registerReceiver(
                        receiver,
                        usbFilter,
                        ReflectionUtils.getReceiverExportedFlag()
                    )
                } else {
                    context.registerReceiver(receiver, filter)
                    context.registerReceiver(receiver, usbFilter)
                }
            } catch (e: Exception) {
                // Any registration failure is only logged, and the receiver stays unregistered for
                // that filter.
                VLog.e("SdcardChangeReceiver", e.message, e)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The intent is not inspected; mounts, removals, ejects and USB changes all lead to the
        // same refresh request.
        RemovableDiskManager.setNeedUpdate(true)
    }
}
