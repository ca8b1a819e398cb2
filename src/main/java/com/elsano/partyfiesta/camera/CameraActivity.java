/*
 * Runs a full-screen ZXing barcode scanner and returns what it reads to the calling activity. The
 * caller's "content" and "type" extras are kept and sent back as "origin" and "type", with the
 * decoded text in "content"; backing out returns "-1" as content instead. The camera starts in
 * onResume once permission is held and stops in onPause; denied requests are repeated until the
 * third denial closes the screen.
 */
package com.elsano.partyfiesta.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CameraActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    public static final int PERMISSION_REQUEST_CAMERA = 1;
    private String url_to_send;
    private String type_to_send;
    /**
     * Counts camera denials for this instance; reset in onCreate and checked in
     * onRequestPermissionsResult.
     */
    private int asks = 0;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        List<BarcodeFormat> formats= new ArrayList<>();
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.MAXICODE);
        // Decoding is limited to the sixteen formats listed above.
        mScannerView.setFormats(formats);
        setContentView(mScannerView);

        asks = 0;

        // Both extras are optional; when absent the fields stay null and handleResult sends null
        // origin and type.
        String url = getIntent().getStringExtra("content");
        if (url != null) {
            url_to_send = url;
        }
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            type_to_send = type;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before startCamera so that each decode reaches handleResult.
        mScannerView.setResultHandler(this);

        if (haveCameraPermission()) {
            mScannerView.startCamera();
        } else {
            // Reached only on API 23 and up, since haveCameraPermission returns true below that;
            // requestPermissions exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    private boolean haveCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An interrupted request arrives with empty arrays; it returns here without counting a
        // denial.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.startCamera();
                } else {
                    // The first denial makes asks 1 and asks again, the second makes it 2, and the
                    // third makes it 3, which leaves through onBackPressed.
                    if (++asks >= 3) {
                        onBackPressed();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK rather than cancelled, so the caller tells a back-out from a scan only
        // by content being "-1".
        Intent ret = new Intent();
        mScannerView.stopCameraPreview();
        mScannerView.stopCamera();
        ret.putExtra("content", "-1");
        setResult(RESULT_OK, ret);
        this.finish();
    }

    @Override
    public void handleResult(Result rawResult) {
        String ret = rawResult.getText();
        mScannerView.resumeCameraPreview(this);
        Intent data = new Intent();
        data.putExtra("content", ret);
        data.putExtra("type", type_to_send);
        data.putExtra("origin", url_to_send);
        // The activity finishes on the first decoded result.
        setResult(RESULT_OK, data);
        this.finish();
    }
}
