/*
 * Stand-in for the QR scanner library's capture screen. The camera is a device that is not
 * here: the picture that stands for the camera frame comes with the intent (extra "frame",
 * a file path), is decoded with zxing's core, and the result is handed to handleDecode.
 */
package com.qr.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.barcode.core.BarcodeResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class CaptureActivity extends Activity {

    public static final String EXTRA_FRAME = "frame";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getResources().getIdentifier("activity_capture", "layout", getPackageName());
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String path = getIntent().getStringExtra(EXTRA_FRAME);
        if (path != null) {
            Bitmap frame = BitmapFactory.decodeFile(path);
            handleDecode(decode(frame), frame);
        }
    }

    /** The QR code in the frame, or null when it holds none. */
    static BarcodeResult decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result r = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return new BarcodeResult(r.getText());
        } catch (Exception e) {
            return null;
        }
    }

    public abstract void handleDecode(BarcodeResult rawResult, Bitmap barcode);
}
