/*
 * Relays Firebase Cloud Messaging callbacks to the rest of the app over the default EventBus. A
 * new token is saved to private preferences and announced with TokenEvent only when it differs
 * from the stored one. Each message becomes an Intent aimed at MainActivity, with link data added
 * when present, posted inside a NotificationRecievedEvent rather than launched here.
 */
package com.elsano.partyfiesta;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(Constants.LOG, "Refreshed token: " + refreshedToken);
        SharedPreferences prefs = this.getSharedPreferences("reskyt.custom.app.partyfiesta", Context.MODE_PRIVATE);
        // A null stored value also counts as a change, so the first token is always saved and
        // announced.
        if (!refreshedToken.equals(prefs.getString("token", null))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("token", refreshedToken); // Storing string
            // commit writes synchronously, so subscribers to the TokenEvent posted next can
            // already read the new token.
            editor.commit(); // commit changes
            
            EventBus.getDefault().post(new TokenEvent());
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification payload
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Log.d(Constants.LOG, "From: " + remoteMessage.getFrom());
        if (notification != null) {
            Log.d(Constants.LOG, "Notification Message Body: " + notification.getBody());
        }

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        // The Intent is built from a service context, and starting an activity from outside an
        // activity requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        if (remoteMessage.getData().get("url") != null) {
            String url = remoteMessage.getData().get("url");
            String title = notification != null ? notification.getTitle() : null;
            String datatitle = remoteMessage.getData().get("title");

            intent.putExtra("target_url", url);
            // title comes from the notification payload and is null for data-only messages, while
            // the body extra carries the data payload's title.
            intent.putExtra("title", title);
            intent.putExtra("body", datatitle);

            Log.d(Constants.LOG, "Notification Message url: " + url);
            Log.d(Constants.LOG, "Notification Message data title: " + title);
            Log.d(Constants.LOG, "Notification Message data body: " + datatitle);
        }
        if (remoteMessage.getData().get("message") != null) {
            String message = remoteMessage.getData().get("message");
            Log.d(Constants.LOG, "Notification Message Body: " + message);
        }

        EventBus.getDefault().post(new NotificationRecievedEvent(intent));
    }
}
