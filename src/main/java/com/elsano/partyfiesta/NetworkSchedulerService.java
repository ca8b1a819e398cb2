/*
 * Runs as a JobService that listens for connectivity changes while its job is active and
 * rebroadcasts them as EventBus events. The receiver is built once in onCreate with this service
 * as its listener, registered on the application context in onStartJob and unregistered in
 * onStopJob, so onStopJob must follow a matching onStartJob.
 */
package com.elsano.partyfiesta;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class NetworkSchedulerService extends JobService implements

        ConnectivityReceiver.ConnectivityReceiverListener {
    private static final String TAG = NetworkSchedulerService.class.getSimpleName();

    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        mConnectivityReceiver = new ConnectivityReceiver(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // If started with startService and then killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob" + mConnectivityReceiver);

        if (getApplicationContext() != null) {
            getApplicationContext().registerReceiver(mConnectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // true tells the scheduler that work continues after this returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        if (getApplicationContext() != null) {
            getApplicationContext().unregisterReceiver(mConnectivityReceiver);

        }
        // true asks the scheduler to reschedule the job after it is stopped.
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            EventBus.getDefault().post( new NoInternetEvent() );
        } else {
            EventBus.getDefault().post( new InternetBackEvent() );
        }

    }
}
