/*
 * Lets the user crop an image taken with the camera or picked from the gallery, and hands the
 * result back through a shared cache. initBusiness reads the type and from extras plus either the
 * path extra or the data URI. It then loads the bitmap through AvatarCache, sized to the screen,
 * and turns it by the rotation found in EXIF data or in the media provider. The crop frame is free
 * when launched from ScanFaqAskActivity and locked at 1:1 otherwise. Confirming compresses the
 * crop, stores it in the cache under the launcher's class name, returns result code 8 and
 * finishes.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.chinaacc.assistant.widget.crop.CropImageView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CropAct extends BaseActivity {

    private CropImageView cropView;

    private Button cancelButton;

    private Button okButton;

    private TextView toastText;

    private int aspectRatioX = 10;

    private int aspectRatioY = 10;

    private Uri uri;

    private String path;

    /**
     * The source image loaded in initBusiness. It is recycled in onDestroy, so it must not be used
     * after the activity ends.
     */
    Bitmap bitmap;

    private String type;

    /**
     * The launching class. It decides whether the crop frame is adjustable and also names the
     * cache entry that the cropped image is saved under.
     */
    private Class fromClass;

    private Intent intent;

    private int[] screenSize;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_crop);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ASPECT_RATIO_X", aspectRatioX);
        bundle.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        aspectRatioX = bundle.getInt("ASPECT_RATIO_X");
        aspectRatioY = bundle.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // 初始化截图控件

        cropView = (CropImageView) findViewById(R.id.cropImageView);

        // Sets the aspect ratio to 1/1.
        cropView.setAspectRatio(10, 10);

        // 初始化取消、确定按钮
        cancelButton = (Button) findViewById(R.id.crop_cancel);
        okButton = (Button) findViewById(R.id.crop_ok);
        toastText = (TextView) findViewById(R.id.ask_crop_toast_tv);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initBusiness() {
        intent = getIntent();
        screenSize = ScreenUtils.getScreenSize(context);
        // 获得图片来源Camera or Gallery
        type = getIntent().getStringExtra("type");

        // 获得启动来源
        fromClass = (Class) intent.getSerializableExtra("from");
        cropView.setGuidelines(2);

        // Sets the aspect ratio to 1/1.
        cropView.setAspectRatio(10, 10);

        // 来自ScanFaqAskAct启动，则设置截图可调节
        if (fromClass.equals(ScanFaqAskActivity.class)) {
            cropView.setFixedAspectRatio(false);
            toastText.setVisibility(View.VISIBLE);
        }
        // 来自其他则设置截图不可调节
        else {
            cropView.setFixedAspectRatio(true);
        }
        AvatarCache cache = AvatarCache.getInstance();
        // The shared cache receives the screen dimensions before either loadBitmap call below.
        cache.setTargetSize(screenSize[0], screenSize[1]);

        // Stays 0 unless a rotation is found. If the type is neither camera nor local, rotate
        // stays 0 and bitmap stays null.
        int rotate = 0;
        if (this.type.equals("camera")) {
            path = intent.getStringExtra("path");

            try {
                // The rotation is read from the file's EXIF data before decoding. If loading then
                // throws FileNotFoundException, the rotation already read is kept while bitmap is
                // left unassigned.
                rotate = getExifRotation(path);
                bitmap = cache.loadBitmap(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (this.type.equals("local")) {

            uri = intent.getData();
            try {

                // For gallery images, the rotation comes from the provider's orientation column
                // instead of from EXIF.
                rotate = getRotationFromUri(uri);

                bitmap = cache.loadBitmap(uri, context);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        cropView.setImageBitmap(bitmap);
        // A zero rotation is skipped, so an upright image is shown exactly as it was set.
        if (rotate != 0) {
            cropView.setRotationDegrees(rotate);
        }
        Logger.debug("旋转角度", rotate + "");
    }

    @Override
    protected void releaseData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 取消裁减,退出
        case R.id.crop_cancel:
            finish();
            break;

        case R.id.crop_ok:
            // Cut from the region the user framed. The compressed copy replaces it unless
            // compression throws FileNotFoundException, in which case the uncompressed crop is
            // saved.
            Bitmap cropped = cropView.getCroppedImage();

            try {
                cropped = AvatarCache.getInstance().compress(cropped);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The key is Class.toString() of the launcher, for example "class
            // com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity", so whatever reads the
            // image back needs that same string.
            AvatarCache.getInstance().saveBitmap(fromClass.toString(),
                    cropped, this);
            Intent upIntent = new Intent();
            // The caller receives result code 8 with an empty intent; the image itself exists only
            // in the cache.
            setResult(8, upIntent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the source bitmap is recycled here. The check skips a null bitmap left by a failed
        // load, and one that was already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();

    }

    /**
     * 获得照片的角度
     */
    public static int getExifRotation(String photopath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(photopath);
            // A missing tag defaults to normal orientation, which maps to 0.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees, for example ORIENTATION_ROTATE_270
            // gives 270. Normal, undefined and mirrored values all give 0.
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * 获得图库图片的角度
     */
    private int getRotationFromUri(Uri uri) {
        // Queries all columns for the image URI and reads only the first row.
        Cursor cur = getContentResolver().query(uri, null, null, null,
                null);
        int rotateDegrees = 0;
        if (cur != null) {
            cur.moveToFirst();

            int orientationIndex = cur.getColumnIndex("orientation");
            // A provider without an orientation column gives index -1, which is handled the same
            // as an empty value.
            String orientationValue = orientationIndex < 0 ? null
                    : cur.getString(orientationIndex);

            // Null or empty text means 0. Otherwise the column text is parsed as degrees, so "90"
            // gives 90.
            rotateDegrees = (orientationValue == null || "".equals(orientationValue)) ? 0
                    : Integer.parseInt(orientationValue);
            cur.close();
        }
        return rotateDegrees;

    }

}
