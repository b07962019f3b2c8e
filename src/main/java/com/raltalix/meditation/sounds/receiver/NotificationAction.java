/*
 * Handles broadcasts from notification buttons. It reads the "ACTION" string extra and calls the
 * matching pause, resume or cancel method on the shared HomeCategoryFragmentNew instance. For
 * pause and resume it also updates that fragment's isPaused flag.
 */
package com.raltalix.meditation.sounds.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;

public class NotificationAction extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        HomeCategoryFragmentNew homeCategoryFragmentNew = HomeCategoryFragmentNew.getInstance();
        // An empty default keeps the switch from receiving null when the extra is absent. An empty
        // message matches no case and does nothing.
        String message = "";
        if (intent.hasExtra("ACTION")) {
            message = intent.getStringExtra("ACTION");
        }
        switch (message) {
            case "ACTION_BUTTON_PAUSE":

                homeCategoryFragmentNew.PauseCLICK();
                homeCategoryFragmentNew.isPaused = true;
                break;
            case "ACTION_BUTTON_RESUME":
                homeCategoryFragmentNew.ResumeCLICK();
                homeCategoryFragmentNew.isPaused = false;
                break;
            case "CANCLE":
                homeCategoryFragmentNew.CancleCLICK();
                break;
        }

    }
}
