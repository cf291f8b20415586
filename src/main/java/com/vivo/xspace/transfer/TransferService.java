/*
 * On ROMs flagged by EnvironmentUtils.isFtRom141Plus, the service initializes the profile user
 * once per process when it is first created.
 */
package com.vivo.xspace.transfer;

import app.compat.util.EnvironmentUtils;
import app.fileutil.ProInitUtils;

import com.vivo.easytransfer.service.EasyTransferService;

import vivo.util.VLog;

public class TransferService extends EasyTransferService {
    private static boolean sProfileUserCreated = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (EnvironmentUtils.isFtRom141Plus && !sProfileUserCreated) {
            VLog.d("TransferService-XSPACE", "TRANSFER-CREATE-PROFILE-USER");
            // The flag is set before initProUser runs, so a failing initialization is not retried
            // in this process.
            sProfileUserCreated = true;
            ProInitUtils.initProUser();
        }
    }
}
