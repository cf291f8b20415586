/*
 * Lets the user crop an image to the screen's aspect ratio and applies the result as the custom
 * wallpaper. initData takes the image either as a file path resolved from the intent's Uri or as a
 * bitmap fetched through a binder in a bundle extra, and records its size and EXIF orientation.
 * Once the preview has a real size, initCropView fits it to the rotated image and records
 * previewScale; the Apply button then crops on a worker thread by mapping the crop rectangle back
 * through that scale. Worker threads report to the main-thread handler, whose message codes drive
 * the loading dialog, toasts and finish.
 */
package com.vivo.xspace.ui.wallpaper.crop;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import app.filecleaner.ImageBlurHelper;

import com.bumptech.glide.Glide;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.FileUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.utils.CommonUtils;

import app.aidl.SafeBoxWallpaperBitmap;

import java.io.File;

import app.compat.util.FfpmReporter;
import app.compat.util.UiUtils;
import app.compat.util.WallpaperCompressUtils;
import app.compat.util.ThreadPools;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

/**
 * 图片裁剪页面
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImageCropActivity-XSpace";
    private VToolbar toolbar;
    private ImageView previewView;
    private AreaCropOperatorView cropOperatorView; //裁剪操作View
    private LinearLayout bottomBar;
    private ImageView leftRatioButton;
    private ImageView rightRatioButton;
    private String imagePath;
    private Size imageSize;     //原图的高宽
    /**
     * Holds an ExifInterface orientation constant, not degrees; exifToDegrees converts it where an
     * angle is needed.
     */
    private int imageRotation;  //图像旋转方向
    /**
     * Preview pixels per pixel of the rotated source image, set in initCropView and used to map
     * the crop rectangle back to the source.
     */
    private double previewScale; //控件宽高与原图宽高的比例
    private Dialog loadDialog;
    /**
     * Set only by a successful save; it decides whether the success toast appears, not whether the
     * page finishes.
     */
    private boolean imageSaved;
    /**
     * Makes the pre-draw listener fit the layout once per initialization; cleared again on
     * fold-device configuration changes.
     */
    private boolean cropInitialized = false;// 裁剪初始化完成的状态
    /**
     * Non-null only when the image came through the binder; this bitmap is never recycled here.
     */
    private Bitmap sourceBitmap;

    //主线程handler
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 shows the saving dialog, 2 ends a crop attempt, 3 reports an
            // unreadable source and 4 a bad image; 2, 3 and 4 close the page.
            if (msg.what == 2) {
                //设置成功提示
                dismissLoadDialog();
                if (imageSaved) {
                    Toast.makeText(ImageCropActivity.this, getResources().getString(R.string.xspace_setting_wallpaper_success), Toast.LENGTH_SHORT).show();
                }
                // RESULT_OK is returned after every crop attempt, failed ones included; imageSaved
                // only controls the toast.
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 1) {
                showLoadDialog(getResources().getString(R.string.xspace_picture_setting_wallpaper));
            } else if (msg.what == 3) {
                Toast.makeText(ImageCropActivity.this, getResources().getString(R.string.xspace_wallpaper_open_fail_notify), Toast.LENGTH_SHORT).show();
                finish();
            } else if (msg.what == 4) {
                dismissLoadDialog();
                Toast.makeText(ImageCropActivity.this, getResources().getString(R.string.xspace_wallpaper_image_format_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop_layout);
        getWindow().setNavigationBarColor(Color.WHITE);
        VCodeEventUtils.reportExpEvent("1");
        // initData must run first to fill imageSize, and the views must be found before
        // setupAspectRatio uses them. If loading failed, imageSize is null or has a non-positive
        // side and message 4 closes the page.
        initData();
        initViews();
        setupAspectRatio();
        if (imageSize != null && imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
            initCropView();
        } else { //图片无法读取则关闭页面
            mHandler.sendEmptyMessage(4);
        }
    }

    /**
     * 初始化裁剪View
     */
    private void initCropView() {
        // Layout is not measured yet in onCreate, so fitting waits for the first pre-draw with a
        // non-zero preview size. The listener stays registered; returning true lets every draw go
        // ahead, and the flag turns later passes into no-ops until it is reset.
        previewView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //当前图片预览的宽高
                if (!cropInitialized && previewView.getWidth() > 0 && previewView.getHeight() > 0) {
                    //完成初始化
                    cropInitialized = true;
                    int widthControl = previewView.getWidth();
                    int heightControl = previewView.getHeight();
                    XSpaceLog.logDebug(TAG, "cropDataInit--view的控件宽高--widthControl:" + widthControl + ";heightControl:" + heightControl);

                    int degrees = ImageBlurHelper.exifToDegrees(imageRotation);
                    // A 90 or 270 degree orientation swaps the source's width and height, so
                    // fitting uses the shape as displayed.
                    boolean isRotate4Horizontal = (degrees == 90 || degrees == 270);//旋转90或者270度，宽高要交换
                    int width = isRotate4Horizontal ? imageSize.getHeight() : imageSize.getWidth();
                    int height = isRotate4Horizontal ? imageSize.getWidth() : imageSize.getHeight();
                    double aspectRadio = width * 1.0 / height;
                    XSpaceLog.logDebug(TAG, "width = " + width + "; height = " + height);
                    //不能超出容器边界，容器宽依旧放不下，则 容器宽除以图片的宽高比,  容器高依旧放不下，则 容器的高乘以图片的宽高比
                    if (aspectRadio > (widthControl * 1.0 / heightControl)) {
                        heightControl = (int) (widthControl / aspectRadio + 0.5);
                    } else {
                        widthControl = (int) (heightControl * aspectRadio + 0.5);
                    }
                    // Continuing the example, previewScale = 1080/3000 = 0.36, measured against
                    // the rotated width.
                    previewScale = widthControl * 1.0 / width;
                    XSpaceLog.logDebug(TAG, "cropDataInit--lastWidth:" + widthControl + ";lastHeight:" + heightControl + ";mRadio:" + previewScale);
                    ViewGroup.LayoutParams lp = previewView.getLayoutParams();
                    lp.width = widthControl;
                    lp.height = heightControl;
                    previewView.setLayoutParams(lp);
                    //设置裁剪框的大小
                    cropOperatorView.setMaxCropRect();
                    //加载预览图
                    if (sourceBitmap != null) {
                        // A binder bitmap is already in memory, so it is rotated and given to
                        // Glide here; a file image goes through loadImageAsync, which decodes it
                        // downsampled on a worker thread.
                        Bitmap previewBitmap = ImageBlurHelper.rotateBitmap(sourceBitmap, imageRotation);
                        Glide.with(previewView.getContext())
                                .load(previewBitmap)
                                .into(previewView);
                    } else {
                        loadImageAsync();
                    }
                }
                return true;
            }
        });
    }

    /**
     * 初始化传入数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Without an intent the page finishes, but onCreate carries on; imageSize stays null and
        // message 4 follows.
        if (null == intent) {
            XSpaceLog.logDebug(TAG, "initData---intent invalid!!");
            finish();
            return;
        }
        Uri sourceImageUri = intent.getData();
        if (sourceImageUri != null) {
            handleUriIntent(sourceImageUri, intent);
        } else {
            //从图库到裁剪，透传bitmap
            handleBitmapIntent(intent);
        }
        XSpaceLog.logDebug(TAG, "initData---mImageOrientation:" + imageRotation + "; mImageSize:" + imageSize);
    }

    private void handleBitmapIntent(Intent intent) {
        XSpaceLog.logDebug(TAG, "handleImgBitmap");
        try {
            // A missing bundle or binder throws inside the try and ends in the same failure path
            // as a null bitmap below.
            Bundle bundle = intent.getBundleExtra("wallpaper_bitmap_bundle");
            SafeBoxWallpaperBitmap safeBoxWallpaperBitmap = SafeBoxWallpaperBitmap.SafeBoxWallpaperBitmapStub.asInterface(bundle.getBinder("wallpaper_bitmap_binder"));
            if (safeBoxWallpaperBitmap != null) {
                sourceBitmap = safeBoxWallpaperBitmap.getWallpaperBitmap();
            }
        } catch (Exception e) {
            XSpaceLog.logDebug(TAG, "handleImgBitmap exception:" + e);
        }
        if (sourceBitmap == null) {
            XSpaceLog.logDebug(TAG, "handleImgBitmap--获取Bitmap失败");
            mHandler.sendEmptyMessage(3);
            FfpmReporter.recordEvent(3, 1, "10113_14", "get bitmap from gallery fail");
            return;
        }
        // Here the rotation extra is already an EXIF constant, unlike the degree string used on
        // the Uri path.
        imageRotation = intent.getIntExtra("wallpaper_bitmap_rotation", ExifInterface.ORIENTATION_NORMAL);
        imageSize = new Size(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // Zero dimensions are only reported here; onCreate makes the decision to close.
        if (imageSize.getWidth() <= 0 || imageSize.getHeight() <= 0) {
            FfpmReporter.recordEvent(3, 1, "10113_14", "handleImgBitmap:decode image size fail");
        }
    }

    private void handleUriIntent(Uri imgUri, Intent intent) {
        XSpaceLog.logDebug(TAG, "handleImgUri---mSourceImageUri:" + imgUri);
        imagePath = FileUtils.getFilePathFromUri(this, imgUri);
        XSpaceLog.logDebug(TAG, "handleImgUri---imageFilePath:" + imagePath);
        // The format is judged by file extension alone, ignoring case; a null or unresolved path
        // fails the same check.
        String lowerPath = imagePath != null ? imagePath.toLowerCase() : null;
        //文件格式不对则关闭页面
        boolean isValidFormat = !TextUtils.isEmpty(lowerPath) && (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png") || lowerPath.endsWith(".webp"));
        if (!isValidFormat) {
            Toast.makeText(this, getResources().getString(R.string.xspace_wallpaper_image_invalid_notify), Toast.LENGTH_SHORT).show();
            finish();
            FfpmReporter.recordEvent(3, 1, "10113_14", "format not supported");
            return;
        }
        //文件不存在则关闭页面
        boolean isFileExists = new File(imagePath).exists();
        if (!isFileExists) {
            XSpaceLog.logDebug(TAG, "cropDataInit--图片路径文件不存在");
            mHandler.sendEmptyMessage(3);
            FfpmReporter.recordEvent(3, 1, "10113_14", "file not exist");
            return;
        }
        try {
            // The rotation extra is a degree string, and 0, 90, 180 and 270 map to EXIF constants.
            // Any other number leaves imageRotation unchanged, and a missing or non-numeric extra
            // throws and is only logged.
            int newOri = Integer.parseInt(intent.getStringExtra("rotation"));
            switch (newOri) {
                case 0:
                    imageRotation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                case 90:
                    imageRotation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    imageRotation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    imageRotation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
            }
        } catch (Exception e) {
            VLog.e(TAG, "方向获取异常");
        }

        imageSize = ImageBlurHelper.getImageSize(imagePath);
        if (imageSize.getWidth() <= 0 || imageSize.getHeight() <= 0) {
            FfpmReporter.recordEvent(3, 1, "10113_14", "handleImgUri:decode image size fail");
        }
    }

    private void setupAspectRatio() {
        bottomBar.setVisibility(View.GONE);
        // The crop frame follows the screen's shape, e.g. 1080x2400 gives 0.45; the bar with the
        // ratio buttons is hidden here.
        double widthToHeight = ScreenMetrics.getScreenWidth() * 1.0 / ScreenMetrics.getScreenHeight();
        cropOperatorView.setAspectRatio(widthToHeight);
    }

    /**
     * 初始化标题
     */
    private void initToolbar() {
        toolbar = findViewById(androidx.loader.R.id.title);
        toolbar.setEditMode(true);
        toolbar.setLeftButtonText(getString(R.string.vigour_cancel));
        toolbar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportIsClick("0");
                finish();
            }
        });
        toolbar.setRightButtonText(getString(R.string.xspace_apply));
        toolbar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportIsClick("1");
                // Taps flagged by isFastClick are dropped before any dialog or thread starts.
                if (CommonUtils.isFastClick()) {
                    XSpaceLog.logDebug(TAG, "fast click ==");
                    return;
                }
                // The dialog is queued through the handler, then cropping runs on its own thread
                // so decoding, rotating and saving the bitmap do not block the UI thread.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
                ThreadPools.optionalNamedThreadFactory("xspace-wallpaper-crop").newThread(new Runnable() {
                    @Override
                    public void run() {
                        cropAndSaveImage();
                    }
                }).start();
            }
        });
        toolbar.setCenterTitleText(getResources().getString(R.string.xspace_picture_crop_title));
    }

    private void initViews() {
        initToolbar();
        previewView = findViewById(R.id.imageview);
        cropOperatorView = findViewById(R.id.clipdeal_view);
        UiUtils.disableNightMode(cropOperatorView);
        bottomBar = findViewById(R.id.bottom_bar);
        leftRatioButton = findViewById(R.id.aspect_ratio_16v9);
        rightRatioButton = findViewById(R.id.aspect_ratio_9v16);
        //设置监听
        leftRatioButton.setOnClickListener(this);
        rightRatioButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        double widthToHeight;
        int id = v.getId();
        // The 9:16 button uses the live screen ratio; the other uses a fixed 1000/1110, about
        // 0.90.
        if (id == R.id.aspect_ratio_9v16) {//手机壁纸比例
            selectRatioButton(1);
            widthToHeight = ScreenMetrics.getScreenWidth() * 1.0 / ScreenMetrics.getScreenHeight();
            cropOperatorView.setAspectRatio(widthToHeight);
        } else if (id == R.id.aspect_ratio_16v9) {
            selectRatioButton(0);
            widthToHeight = 1000 * 1.0 / 1110;
            cropOperatorView.setAspectRatio(widthToHeight);
        }
    }

    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only fold devices fit the layout again: clearing the flag lets the still-registered
        // pre-draw listener run again, and MATCH_PARENT (-1) sizes let the preview take the whole
        // container before it is measured anew.
        if (CommonUtils.sFoldDevice) {
            resetCropInitialized();
            setupAspectRatio();
            cropOperatorView.resetCropRect();
            ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = -1;
            previewView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 裁剪图片并保存文件。
     */
    private void cropAndSaveImage() {
        XSpaceLog.logDebug(TAG, "clipCropImage--");
        // Runs on the worker thread that Apply starts. cropRect is in preview coordinates, and
        // dividing by previewScale maps it to the rotated source: with a scale of 0.36, a left
        // edge at 36 becomes 100.
        RectF cropRect = cropOperatorView.getCropRect();
        XSpaceLog.logDebug(TAG, "cropRect = " + cropRect.toString());
        // 将预览坐标换算回原图坐标
        Rect result = new Rect((int) (cropRect.left / previewScale), (int) (cropRect.top / previewScale),
                (int) (cropRect.right / previewScale), (int) (cropRect.bottom / previewScale));
        try {
            XSpaceLog.logDebug(TAG, "result = " + result.toString());
            Bitmap originBitmap = sourceBitmap;
            // A file image is decoded here at full size, not taken from the downsampled preview.
            if (originBitmap == null) {
                originBitmap = BitmapFactory.decodeFile(imagePath);
            }
            Bitmap rotated = ImageBlurHelper.rotateBitmap(originBitmap, imageRotation);
            // Truncation and the scale can push the right and bottom edges past the bitmap, which
            // createBitmap would reject, so they are clamped.
            if (result.bottom > rotated.getHeight()) {
                result.bottom = rotated.getHeight();
            }
            if (result.right > rotated.getWidth()) {
                result.right = rotated.getWidth();
            }
            // The unrotated bitmap is freed only if it was decoded here and rotation made a copy;
            // the binder-supplied bitmap is left alone.
            if (originBitmap != null && originBitmap != rotated && sourceBitmap == null) {
                originBitmap.recycle();
            }
            XSpaceLog.logDebug(TAG, "result: " + result.toString());
            Bitmap cropped = Bitmap.createBitmap(rotated, result.left, result.top, result.width(), result.height(), null, false);
            if (rotated != originBitmap) {
                rotated.recycle();
            }
            String savedPath = WallpaperCompressUtils.saveCropImage(cropped);
            // An empty path means saving failed, and the wallpaper preference is left as it was.
            if (!TextUtils.isEmpty(savedPath)) {
                // The stored path is resolved before saving, and observers of changeWallpaperUri are
                // notified only after the preference is written.
                XSpaceSPUtils.setCustWallpaperPath(WallpaperCompressUtils.compressWallpaper(savedPath, XSpaceApp.getAppContext()));
                imageSaved = true;
                XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.changeWallpaperUri, null, 32768);
            } else {
                FfpmReporter.recordEvent(3, 1, "10113_14", "save image fail");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "clipCropImage---e.getMessage:" + e.getMessage());
            FfpmReporter.recordEvent(3, 1, "10113_14", "crop image fail:" + VLog.getStackTraceString(e));
        }
        // mHandler is read into a local because onDestroy may null it on the main thread; message
        // 2 is sent whether the crop worked or not, so the dialog is always dismissed.
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cropOperatorView != null) {
            cropOperatorView.removeListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetCropInitialized();
        if (mHandler != null) {
            // Dropping queued messages and nulling the handler stops worker threads from showing
            // toasts or finishing after destruction, since they check for null before sending.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        dismissLoadDialog();
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out, the handler's included, passes through here, so each close uses the base
        // activity's close animation.
        overridePendingTransition(closeEnterAnimId, closeExitAnimId);
    }

    private void loadImageAsync() {
        showLoadDialog(getString(R.string.loading));
        ThreadPools.optionalNamedThreadFactory("load-pic-thread").newThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void run() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ImageCropActivity.this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding is downsampled to the real display size, so the preview does not hold
                // the full-resolution image.
                options.inSampleSize = WallpaperCompressUtils.calculateInSampleSize(displayMetrics.widthPixels, displayMetrics.heightPixels, imagePath);
                Bitmap originBitmap = BitmapFactory.decodeFile(imagePath, options);
                // A decode failure closes the page through message 4, which also dismisses the
                // loading dialog.
                if (originBitmap == null) {
                    XSpaceLog.logDebug(TAG, "originBitmap is null");
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                    return;
                }
                Bitmap rotated = ImageBlurHelper.rotateBitmap(originBitmap, imageRotation);
                if (originBitmap != rotated) {
                    originBitmap.recycle();
                    XSpaceLog.logDebug(TAG, "recycle originBitmap");
                }

                if (previewView != null) {
                    // Views must only be touched on the UI thread, so the bitmap is posted to it;
                    // the dialog closes 300 ms later.
                    previewView.post(new Runnable() {
                        public void run() {
                            previewView.setImageBitmap(rotated);
                        }
                    });
                    previewView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadDialog();
                        }
                    }, 300);
                }
            }
        }).start();
    }

    private void resetCropInitialized() {
        cropInitialized = false;
    }

    private void showLoadDialog(String msg) {
        try {
            // Any dialog already showing is dismissed first, so loadDialog refers to one live
            // dialog at a time.
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            o_2 loadingBuilder = new o_2(this, -1);
            loadingBuilder.q(msg);
            loadDialog = loadingBuilder.a();
            // Not cancelable, so the user cannot close it; dismissLoadDialog does.
            loadDialog.setCancelable(false);
            loadDialog.show();
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "showLoadDialog-Exception:" + e.getMessage());
        }
    }

    private void dismissLoadDialog() {
        try {
            // Exceptions from dismissing are swallowed.
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * @param selectIndex 选中的比例索引
     */
    private void selectRatioButton(int selectIndex) {
        // Index 0 highlights the left button and any other value the right one; background
        // resource 0 clears the other button.
        if (selectIndex == 0) {
            leftRatioButton.setBackgroundResource(R.drawable.aspect_ratio_item_selector);
            rightRatioButton.setBackgroundResource(0);
        } else {
            rightRatioButton.setBackgroundResource(R.drawable.aspect_ratio_item_selector);
            leftRatioButton.setBackgroundResource(0);
        }
    }
}
