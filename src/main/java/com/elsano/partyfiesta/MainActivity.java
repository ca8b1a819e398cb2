/*
 * Hosts the web app in one WebView whose page calls back through the JavaScript object named
 * Android to tint the status bar or open the camera activity. The page comes from the target_url
 * extra, at launch and on a new intent, and otherwise from the base URL. While alive, the activity
 * handles token, push, lost-network and restored-network events from the default EventBus. It
 * turns them into a backend call, a notification, a toast or a reload. A camera result comes back
 * through onActivityResult and is appended to the page that asked for it.
 */
package com.elsano.partyfiesta;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elsano.partyfiesta.camera.CameraActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    /**
     * Request code for the camera activity; onActivityResult acts only on results carrying it.
     */
    public static final int REQUEST_CAMERA = 2;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JavaScriptInterfaceBridge(this, mWebView), "Android");
        setContentView(mWebView);

        String url = getIntent().getStringExtra("target_url");
        mWebView.loadUrl(url != null ? url : Constants.BASE_URL);

        // Registered here and unregistered in onDestroy, so the @Subscribe methods below run only
        // while the activity is alive.
        EventBus.getDefault().register(this);
        requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS }, 1);

        // Job id 0 with a 1000 ms override deadline has the system start NetworkSchedulerService
        // within about a second; a later onCreate scheduling id 0 again replaces the pending job
        // rather than adding one.
        JobInfo job = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setOverrideDeadline(1000)
                .build();
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without target_url leaves the current page loaded.
        if (intent.hasExtra("target_url")) {
            mWebView.loadUrl(intent.getStringExtra("target_url"));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setStatusBarColor(String color) {
        // Bridge calls arrive off the UI thread, so the window change is posted to it; the string
        // must be a form Color.parseColor accepts, such as #123456.
        runOnUiThread(() -> getWindow().setStatusBarColor(Color.parseColor(color)));
    }

    public void setStatusBarGrey() {
        runOnUiThread(() -> getWindow().setStatusBarColor(Color.GRAY));
    }

    public void openCamera(String url, String type) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("content", url);
        intent.putExtra("type", type);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && data != null && !"-1".equals(data.getStringExtra("content"))) {
            mWebView.loadUrl(Uri.parse(data.getStringExtra("origin")).buildUpon()
                    .appendQueryParameter("content", data.getStringExtra("content"))
                    .appendQueryParameter("type", data.getStringExtra("type"))
                    .build().toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenEvent(TokenEvent event) {
        // The token comes from preferences, not from the event, so it must be stored before the
        // event is posted; if it is absent, it is sent as an empty string.
        String token = getSharedPreferences("reskyt.custom.app.partyfiesta", MODE_PRIVATE).getString("token", "");
        String lat = "";
        String lng = "";
        // Latitude and longitude stay empty unless fine location is granted and GPS has a last
        // fix; no new fix is requested.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
            }
        }
        String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        APIService.sendSetVars(lat, lng, token, uuid, Constants.COMPANY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRecievedEvent(NotificationRecievedEvent event) {
        String title = event.intent.getStringExtra("title");
        // The cast keeps the low 32 bits of the clock and may be negative. The id is both the
        // notification id and the PendingIntent request code, so FLAG_UPDATE_CURRENT does not
        // overwrite an earlier notification's intent.
        int id = (int) System.currentTimeMillis();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating an existing channel id again leaves its settings in place, so doing it for each
        // notification is harmless.
        manager.createNotificationChannel(new NotificationChannel(Constants.COMPANY,
                Constants.NOTIFICATION_TITLE, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(this, Constants.COMPANY)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title != null ? title : Constants.NOTIFICATION_TITLE)
                .setContentText(event.intent.getStringExtra("body"))
                .setColor(Color.parseColor(Constants.COLOR_NOTI_CIRCLE))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, event.intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, notification);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoInternetEvent(NoInternetEvent event) {
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetBackEvent(InternetBackEvent event) {
        // Reloads whatever page is current, so a page that failed while offline is fetched again.
        mWebView.reload();
    }
}
