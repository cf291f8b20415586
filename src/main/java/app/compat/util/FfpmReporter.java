/*
 * Builds and records diagnostic events through FFPMBuilder, all under one fixed product id and
 * version string, with a caller-supplied level, trouble code and subtype plus up to five
 * extra-data slots. recordEvent, recordFileFdFailure and recordEventWithReason differ in what they
 * put in those slots. The last also gathers the app's uid and a directory listing from
 * execShellCommand, and it records nothing outside the host user. Each of the three catches
 * Exception, so a reporting failure does not reach the caller.
 */
package app.compat.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import vivo.app.ffpm.FFPMBuilder;
import vivo.util.VLog;

public class FfpmReporter {
	static final String TAG = "FFPM-xspace";
	/**
	 * Every event starts from this factory, so the product id and version string are set in one
	 * place.
	 */
	public static FFPMBuilder createBuilder(int level, int trouble) {
		return new FFPMBuilder(10113, "3.0.2.3", level, trouble);
	}

	/**
	 * Only slot 1 is filled, and any exception, including one from the builder, is dropped without
	 * logging.
	 */
	public static void recordEvent(int level, int trouble, String subType, String param) {
		try {
			createBuilder(level, trouble).setSubType(subType).setExData(1, param).buildAndRecord();
			VLog.d(TAG, "level = " + level + " ,trouble = " + trouble
					+ " ,subType = " + subType + " ,ExData = " + param);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 when the lookup throws, for example for a package that is not installed.
	 */
	public static int getPackageVersionCode(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (Exception e) {
			XSpaceLog.logErrorWithCause(TAG, "getPkgVersionCode error :", e);
		}
		return -1;
	}

	public static void recordFileFdFailure(int level, int trouble, String subType, String param, String packageName, String callingName, String op) {
		try {
			// The permission is checked against the application context, not the caller's, and is
			// recorded in slot 4 as "GRANTED" or "NONE".
			boolean hasPermission = ContextCompat.checkSelfPermission(XSpaceApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			createBuilder(level, trouble).setSubType(subType)
					.setExData(0, param)
					.setExData(1, packageName)
					.setExData(2, callingName)
					.setExData(3, op)
					.setExData(4, hasPermission ? "GRANTED" : "NONE")
					.buildAndRecord();
			XSpaceLog.logDebug(TAG, "level = " + level + " ,trouble = " + trouble
					+ " ,subType = " + subType + " ,exp = " + param + " ,callPkg = " + packageName
					+ " ,path = " + callingName + " ,type = " + op + " ,hasPermission:" + hasPermission);
		} catch (Exception e) {
			VLog.e(TAG, "fileFdGetFailReason exp:" + e.toString());
		}
	}

	/**
	 * Runs cmd as a process and returns its standard output with each line ending in "\n"; two
	 * lines a and b give "a\nb\n". It returns null if starting or reading fails. The finally block
	 * destroys the process after reading reaches end of stream.
	 */
	private static String execShellCommand(String cmd) {
		Process process = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String temp;
			while ((temp = reader.readLine()) != null) {
				sb.append(temp).append("\n");
			}
			return sb.toString();

		} catch (IOException e) {
			VLog.e(TAG, "", e);
		} finally {
			if (process != null) {
				process.destroy();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					VLog.e(TAG, "", e);
				}
			}
		}
		return null;
	}

	public static void recordEventWithReason(int level, int trouble, String subType, String reason, String calleePkgName, String ex4) {
		try {
			// Calls from any other user return here without recording.
			if (!UserHandleUtils.isHostUser()) {
				VLog.d(TAG, "recordEventWithReason not host-user, no-need handle");
				return;
			}
			// Slot 1 holds, as a string, the uid that PackageManagerCompat reports for the app's
			// own package.
			String exData1 = String.valueOf(PackageManagerCompat.getPkgUid(XSpaceApp.getAppContext(), "com.vivo.xspace", false));
			// A null or empty callee name becomes "", so slot 2 is never null.
			if (TextUtils.isEmpty(calleePkgName)) {
				calleePkgName = "";
			}
			String exData3;
			// The flag picks the base directory. In either case the record directory is listed
			// when it exists, and otherwise its parent, so slot 3 still shows the layout when the
			// record directory is missing. Slot 3 is null if the command fails.
			if (!CommonUtils.sNeedChangeDir) {
				if (!new File("/data/media/virtual_system/files_0/xspace_record/").exists()) {
					exData3 = execShellCommand("ls -al /data/media/virtual_system/");
				} else {
					exData3 = execShellCommand("ls -al /data/media/virtual_system/files_0/xspace_record/");
				}
			} else {
				if (!new File("/data/vivo-common/virtual_system/files_0/xspace_record/").exists()) {
					exData3 = execShellCommand("ls -al /data/vivo-common/virtual_system/");
				} else {
					exData3 = execShellCommand("ls -al /data/vivo-common/virtual_system/files_0/xspace_record/");
				}
			}
			createBuilder(level, trouble).setSubType(subType).setExData(0, reason).setExData(1, exData1).setExData(2, calleePkgName).setExData(3, exData3).setExData(4, ex4).buildAndRecord();
			VLog.d(TAG, "level = " + level + " ,trouble = " + trouble + " ,subType = " + subType
					+ " ,ExData0 = " + reason + " ,ExData1 = " + exData1 + " ,ExData2 = " + calleePkgName
					+ " ,ExData3 = " + exData3 + " ,ExData4 = " + ex4);
		} catch (Exception e) {
			VLog.e(TAG, "recordEventWithReason exp:" + e.toString());
		}
	}
}
