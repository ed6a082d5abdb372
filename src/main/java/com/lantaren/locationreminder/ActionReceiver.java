/*
 * Handles taps on notification actions: it reads the "action_exit" extra and either stops
 * NewLocationService and cancels its notification, or calls performAction2. Either way it then
 * broadcasts a request to close the notification tray.
 */
package com.lantaren.locationreminder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lantaren.locationreminder.services.NewLocationService;

public class ActionReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive call; stopService depends on it, so it only works after
     * onReceive has run.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.d("**********", "Service Stop");
        String action = intent.getStringExtra("action_exit");
        // Only "exit" and "action2" do anything; any other value goes straight to closing the
        // tray.
        if(action.equals("exit")) {
            stopService();
            // Cancelling by NewLocationService.NOTIFICATION_ID removes the service's notification
            // after the service stops.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NewLocationService.NOTIFICATION_ID);
        }else if(action.equals("action2")) {
            performAction2();
        }
        //This is used to close the notification tray
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
    }

    public void stopService(){
        mContext.stopService(new Intent(mContext, NewLocationService.class));
        Log.d("**********", "Service Stop");
    }

    public void performAction2() { }
}
