package com.elsano.partyfiesta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elsano.partyfiesta.camera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private JavaScriptInterfaceBridge bridge() {
        return (JavaScriptInterfaceBridge) web(activity).getJavascriptInterface("Android");
    }

    @Test
    public void startsOnBaseUrlOrTheUrlThatReachesIt() {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(web(activity).getWebViewClient());
        assertEquals(Constants.BASE_URL, web(activity).getLastLoadedUrl());
        activity.onNewIntent(new Intent().putExtra("target_url", "https://page.test/offer"));
        assertEquals("https://page.test/offer", web(activity).getLastLoadedUrl());
    }

    @Test
    public void pageColoursStatusBar() {
        bridge().setStatusBarColor("#123456");
        assertEquals(Color.parseColor("#123456"), activity.getWindow().getStatusBarColor());
        bridge().setStatusBarGrey();
        assertEquals(Color.GRAY, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void networkWatchTellsOfLossAndReloadsWhenBack() {
        assertEquals(NetworkSchedulerService.class.getName(), shadowOf(activity.getSystemService(JobScheduler.class))
                .getPendingJob(0).getService().getClassName());
        NetworkSchedulerService service = Robolectric.setupService(NetworkSchedulerService.class);
        service.onStartJob(null);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, web(activity).getReloadInvocations());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web(activity).getReloadInvocations());

        service.onStopJob(null);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
    }

    private CameraActivity openCamera() {
        bridge().openCamera("https://page.test/scan", "qr");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraActivity.class, request).setup().get();
    }

    private void returnResult(CameraActivity camera) {
        assertTrue(camera.isFinishing());
        shadowOf(activity).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
    }

    @Test
    public void scannedCodeLoadsOriginWithContentAndType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = openCamera();
        Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mScannerView"), "mCamera");
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 255);
        shadowOf(device).invokePreviewCallback(frame);
        assertFalse(camera.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("code-42", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[(y + 140) * 640 + x + 220] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(device).invokePreviewCallback(frame);
        returnResult(camera);
        assertEquals("https://page.test/scan?content=code-42&type=qr", web(activity).getLastLoadedUrl());
    }

    @Test
    public void refusedCameraEndsOnThirdRefusalAndLoadsNothing() {
        CameraActivity camera = openCamera();
        for (int i = 0; i < 3; i++) {
            assertFalse(camera.isFinishing());
            camera.onRequestPermissionsResult(CameraActivity.PERMISSION_REQUEST_CAMERA,
                    new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        }
        returnResult(camera);
        assertEquals("-1", shadowOf(camera).getResultIntent().getStringExtra("content"));
        assertEquals(Constants.BASE_URL, web(activity).getLastLoadedUrl());
    }

    @Test
    public void tokenIsMd5HexOfWholeText() {
        assertEquals("b9cdd99fabe3382ec27b485b9134dea1", SecurityUtils.generateToken("2026-12-17 10:00:00", "Müller"));
        assertEquals("09febec42b08abb3276986f6912baab4", SecurityUtils.generateToken("2026-12-17 10:00:13", "dev"));
    }
}
