/*
 * Robolectric tests that drive MainActivity and the services around it end to end. A local HTTP
 * server, started once per class on a free port, answers every request with an empty 200 and
 * queues its path and query. The partyfiesta.api property points the backend at that server's
 * /api/ path. Each test gets a freshly set-up activity from the field initialisers and destroys it
 * afterwards. Tests read the page through the WebView's shadow and call the page's JavaScript
 * bridge directly.
 */
package com.elsano.partyfiesta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elsano.partyfiesta.camera.CameraActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static, so the server's handler and every test share it; server threads add to it, so tests
     * poll it with a timeout.
     */
    private static final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * JUnit builds a new instance per test, so each test starts from its own activity, already
     * created, started and resumed.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("partyfiesta.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    @After
    public void stopApp() {
        controller.destroy();
    }

    /**
     * MainActivity passes its WebView straight to setContentView, so it is the first child of the
     * content frame.
     */
    static WebView web(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private JavaScriptInterfaceBridge bridge() {
        return (JavaScriptInterfaceBridge) shadowOf(web(activity)).getJavascriptInterface("Android");
    }

    @Test
    public void startsOnBaseUrlOrTheUrlThatReachesIt() {
        assertTrue(web(activity).getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web(activity)).getWebViewClient());
        assertEquals(Constants.BASE_URL, shadowOf(web(activity)).getLastLoadedUrl());
        activity.onNewIntent(new Intent().putExtra("target_url", "https://page.test/offer"));
        assertEquals("https://page.test/offer", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void pageColoursStatusBar() {
        bridge().setStatusBarColor("#123456");
        assertEquals(Color.parseColor("#123456"), activity.getWindow().getStatusBarColor());
        bridge().setStatusBarGrey();
        assertEquals(Color.GRAY, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void newTokenReachesBackendOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-3.25);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onNewToken("token-1");
        // The query lists empresa, lat, lng, token and uuid in that order; the granted permission
        // and the shadow GPS fix make lat 40.5 and lng -3.25 appear.
        assertEquals("/api/setvars?empresa=partyfiesta&lat=40.5&lng=-3.25&token=token-1&uuid=device-1",
                requests.poll(10, TimeUnit.SECONDS));
        service.onNewToken("token-1");
        // Repeating an unchanged token is expected to send nothing within a second, while a
        // different token sends again.
        assertNull(requests.poll(1, TimeUnit.SECONDS));
        service.onNewToken("token-2");
        assertTrue(requests.poll(10, TimeUnit.SECONDS).contains("token=token-2"));
    }

    @Test
    public void pushMessageNotifiesAndOpensItsPage() {
        Bundle message = new Bundle();
        message.putString("url", "https://page.test/offer");
        message.putString("title", "Half price");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        // A message with only data fields is expected to show the fallback title, with the title
        // field as its text.
        assertEquals(Constants.NOTIFICATION_TITLE, first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.parseColor(Constants.COLOR_NOTI_CIRCLE), first.color);
        // Launching MainActivity with the notification's saved intent shows the url field reaching
        // the page as target_url.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first.contentIntent).getSavedIntent()).setup();
        assertEquals("https://page.test/offer", shadowOf(web(opened.get())).getLastLoadedUrl());
        opened.destroy();

        // Clearing first makes index 0 the notification from the second message, whose gcm.n.title
        // value the test expects as the title.
        manager.cancelAll();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Party");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("Party", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void networkWatchTellsOfLossAndReloadsWhenBack() {
        // onCreate must have left job 0 pending for NetworkSchedulerService.
        assertEquals(NetworkSchedulerService.class.getName(), shadowOf(activity.getSystemService(JobScheduler.class))
                .getPendingJob(0).getService().getClassName());
        NetworkSchedulerService service = Robolectric.setupService(NetworkSchedulerService.class);
        service.onStartJob(null);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        // Idling the main looper delivers the broadcast and runs the EventBus handlers, which are
        // bound to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());

        service.onStopJob(null);
        // Stopping the job is expected to unregister the connectivity receiver.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
    }

    private CameraActivity openCamera() {
        bridge().openCamera("https://page.test/scan", "qr");
        // Takes the intent MainActivity started for a result and builds the camera activity from
        // it, as the system would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraActivity.class, request).setup().get();
    }

    private void returnResult(CameraActivity camera) {
        assertTrue(camera.isFinishing());
        // Feeds the camera's result back under its request intent, so onActivityResult sees the
        // camera request code.
        shadowOf(activity).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
    }

    @Test
    public void scannedCodeLoadsOriginWithContentAndType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraActivity camera = openCamera();
        // A 150 by 150 QR code is drawn into a 640 by 480 byte frame filled with 255, with dark
        // modules set to 0, offset 80 right and 130 down; module (0,0) lands at index 130 * 640 +
        // 80 = 83280.
        BitMatrix code = new QRCodeWriter().encode("code-42", BarcodeFormat.QR_CODE, 150, 150);
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                frame[(y + 130) * 640 + x + 80] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        ZXingScannerView view = ReflectionHelpers.getField(camera, "mScannerView");
        // The scanner opens the camera asynchronously, so the clock advances in 10 ms steps until
        // the wrapper exists; the frame is then fed in as if the camera had delivered it.
        while (ReflectionHelpers.getField(view, "mCameraWrapper") == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        view.onPreviewFrame(frame, ReflectionHelpers.<CameraWrapper>getField(view, "mCameraWrapper").mCamera);
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(camera);
        assertEquals("https://page.test/scan?content=code-42&type=qr", shadowOf(web(activity)).getLastLoadedUrl());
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
        assertEquals(Constants.BASE_URL, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void addFavoriteReachesBackend() throws Exception {
        // Same query order as setvars, at the addfavorite path.
        APIService.addFavorite("1.5", "2.5", "token-3", "device-2", Constants.COMPANY);
        assertEquals("/api/addfavorite?empresa=partyfiesta&lat=1.5&lng=2.5&token=token-3&uuid=device-2",
                requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void tokenIsMd5HexOfWholeText() {
        // Pins generateToken's output for two input pairs to fixed 32-character lowercase hex
        // strings.
        assertEquals("b9cdd99fabe3382ec27b485b9134dea1", SecurityUtils.generateToken("2026-12-17 10:00:00", "Müller"));
        assertEquals("09febec42b08abb3276986f6912baab4", SecurityUtils.generateToken("2026-12-17 10:00:13", "dev"));
    }
}
