/*
 * Reports shop activity to the server on each broadcast. It posts an empty map to the
 * SHOP_ACTIVITY endpoint from a background thread when the device is online and either a full or a
 * temporary login is stored. After the response, or at once when offline,
 * MainApplication.initShopActivityReceiver arms the next run. When the device is online but
 * neither login flag is set, nothing reschedules it.
 */
package com.galtarex.pos2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtarex.pos2.network.NetworkRequestAsyncTask;
import com.galtarex.pos2.utils.Common;
import com.galtarex.pos2.utils.Constants;
import com.galtarex.pos2.utils.HttpHelper;
import com.galtarex.pos2.utils.PreferenceConnector;

import java.util.HashMap;

public class ShopActivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // without a connection, only reschedule
        if (Common.isNetworkConnected(context)) {
            if (PreferenceConnector.isUserLogin(context) || PreferenceConnector.isTempLogin(context)) {
                sendShopActivity(context);
            }
        } else {
            MainApplication.initShopActivityReceiver(context);
        }
    }

    /**
     * Reports the shop activity to the server and reschedules this receiver.
     */
    private void sendShopActivity(final Context context) {
        // do all work off the main thread
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                // Connectivity is checked again inside the thread, because it may have changed
                // since onReceive.
                if (Common.isNetworkConnected(context)) {
                    NetworkRequestAsyncTask networkRequestAsyncTask = new NetworkRequestAsyncTask(context, Constants.SHOP_ACTIVITY, HttpHelper.REQUEST_TYPE_POST, map, null);
                    networkRequestAsyncTask.execute();
                    networkRequestAsyncTask.setOnDetailsLoadListener(new NetworkRequestAsyncTask.OnRequestLoadInterface() {
                        @Override
                        public void onRequestComplete(String response) {
                            // Rescheduling follows any completion; the response content is not
                            // examined.
                            MainApplication.initShopActivityReceiver(context);
                        }
                    });
                }else {
                    MainApplication.initShopActivityReceiver(context);
                }
            }
        });
        mThread.start();
    }
}
