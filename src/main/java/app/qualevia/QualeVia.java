/*
 * Exposes the entities held by FileScanHelper to callers by numeric id within a category,
 * returning everything in Bundles. Each method resolves an id through findEntityInCategory,
 * reading .first for a single item or .second for the category's whole list. Results are a JSON
 * string of media-style columns per id, a read-only file descriptor, or a delete status with an
 * error code. Exceptions are logged and swallowed, so callers get partial or incomplete bundles
 * rather than errors. No state is kept between calls.
 */
package app.qualevia;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import app.filecleaner.FileScanHelper;

import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.compat.util.XSpaceLog;

import org.json.JSONObject;

import app.fileservice.ModuleInfo.QualeViaStub;

public class QualeVia extends QualeViaStub{

    private static final String TAG = "XSpaceQualeVia";

    @Override
    public List<Bundle> getFileInfoByIds(int[] ids, int category) {

        // A null or empty ids array yields null rather than an empty list, so callers must handle
        // both.
        if(ids == null || ids.length==0) {
            return null;
        }
        List<Bundle> retBundle = new ArrayList<>();
        // An exception ends the loop early and the bundles built so far are still returned, so the
        // output may be shorter than ids.
        try {
            for (int id : ids) {
                // One Bundle is added per id, in input order. Ids with no matching entity still
                // get a bundle, holding only _ID, so positions stay aligned with the input.
                Bundle getFileByFileIdbundle = new Bundle();
                FileEntity.ItemEntity fileEntity = FileScanHelper.findEntityInCategory(id, category).first;
                if (fileEntity == null) {
                    XSpaceLog.logDebug(TAG, "getFileInfoByPaths item-null: " + id);
                    Map<String, Object> map = new HashMap<>();
                    map.put(MediaStore.MediaColumns._ID, id);
                    getFileByFileIdbundle.putString("hide_file_param_json", new JSONObject(map).toString());
                    retBundle.add(getFileByFileIdbundle);
                } else {
                    XSpaceLog.logDebug(TAG, "getFileInfoByPaths item, id:" + fileEntity.id + " ,path:" + fileEntity.path);
                    Map<String, Object> map = new HashMap<>();
                    map.put(MediaStore.Files.FileColumns.ORIENTATION, fileEntity.orientation);
                    map.put(MediaStore.Images.Media.DATE_TAKEN, fileEntity.datetaken);
                    // The entity date is integer-divided by 1000, turning milliseconds into the
                    // seconds MediaStore uses for DATE_MODIFIED. For example, 5500 becomes 5.
                    map.put(MediaStore.MediaColumns.DATE_MODIFIED, (fileEntity.date / 1000L));
                    map.put(MediaStore.MediaColumns.DATA, fileEntity.path);
                    map.put(MediaStore.MediaColumns.DISPLAY_NAME, fileEntity.name);
                    map.put("hide_file_type", fileEntity.type);
                    map.put(MediaStore.MediaColumns._ID, fileEntity.id);
                    map.put(MediaStore.MediaColumns.MIME_TYPE, fileEntity.mime_type);

                    map.put(MediaStore.MediaColumns.WIDTH, fileEntity.width);
                    map.put(MediaStore.MediaColumns.HEIGHT, fileEntity.height);
                    map.put("color_transfer", fileEntity.colorTransfer);
                    map.put("_video_codec_type", fileEntity.videoCodecType);

                    getFileByFileIdbundle.putString("hide_file_param_json", new JSONObject(map).toString());
                    retBundle.add(getFileByFileIdbundle);
                }
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "getFileInfoByPaths error"+e.getMessage());
        }
        return retBundle;
    }

    @Override
    public Bundle getFileFd(int id, int category) {
        Bundle getFileFdBundle = new Bundle();

        // The lookup sits outside the try, so an exception here reaches the caller instead of
        // being logged.
        FileEntity.ItemEntity fileEntity = FileScanHelper.findEntityInCategory(id, category).first;
        if(fileEntity==null){
            // An unknown id gives null. A failed open instead gives an empty bundle without
            // hide_file_fd.
            return null;
        }
        XSpaceLog.logDebug(TAG, "OPEN FILE ITEM = " + fileEntity.path);
        try {
            File file = new File(fileEntity.path);
            // The descriptor is opened read-only and travels to the caller inside the Bundle under
            // hide_file_fd.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            getFileFdBundle.putParcelable("hide_file_fd", pfd);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "getFileFdByPath error"+e.getMessage());
        }
        return getFileFdBundle;
    }


    @Override
    public Bundle deleteFileById(int category, int id) {
        Bundle deleteById_bundle = new Bundle();
        try {
            FileEntity.ItemEntity fileEntity = FileScanHelper.findEntityInCategory(id, category).first;
            if(fileEntity == null){
                XSpaceLog.logDebug(TAG, "<==>file null, source:" + category + " ,id:" + id);
                // Error code 1 marks an id with no entity. Code 2, set below, covers a missing
                // file or a failed delete.
                deleteById_bundle.putBoolean("del_status", false);
                deleteById_bundle.putInt("del_error_msg", 1);
                return deleteById_bundle;
            }
            XSpaceLog.logDebug(TAG, "source:" + category + " ,owner:" + fileEntity.owner + " ,id:" + id + " ,path:" + fileEntity.path);
            boolean isSuccess = false;
            File file = new File(fileEntity.path);
            // A path that no longer exists leaves isSuccess false, so it reports code 2 rather
            // than throwing.
            if (file.exists()) {
                isSuccess = file.delete();
            }
            deleteById_bundle.putBoolean("del_status", isSuccess);
            if (isSuccess) {
                Resources res = XSpaceApp.getAppContext().getResources();
                // The plural string is resolved for a count of one, since a single file is deleted
                // per call.
                String toast_content = res.getQuantityString(R.plurals.deletion_toast, 1, 1);
                Toast.makeText(XSpaceApp.getAppContext(), toast_content, Toast.LENGTH_LONG).show();
            } else {
                deleteById_bundle.putInt("del_error_msg", 2);
            }
        } catch (Exception ex) {
            // If the exception comes before del_status is set, the bundle is returned without a
            // status key.
            XSpaceLog.logError(TAG, "deleteFileById ex:" + ex.toString());
        }
        return deleteById_bundle;
    }

    @Override
    public int[] getFileIds(int category) {
        // id -10000: only the category's whole list (second) is used
        List<FileEntity.ItemEntity> qLdata = FileScanHelper.findEntityInCategory(-10000, category).second;
        // Category 0 or an empty list gives null. Otherwise the result holds the ids in list
        // order.
        if(category==0||qLdata.size()==0){
            return null;
        }
        int[] result = new int[qLdata.size()];
        try{
            for(int i=0;i<qLdata.size();i++){
                FileEntity.ItemEntity itemEntity = qLdata.get(i);
                result[i] = itemEntity.id;
            }
        }catch (Exception e){
        }
        return result;
    }
}
