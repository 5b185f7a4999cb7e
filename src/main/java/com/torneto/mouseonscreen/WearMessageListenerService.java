/*
 * Listens for messages from a paired wearable. A "/button_pressed" message, in any letter case,
 * starts MouseService with the settings saved in Prefs; other paths go to the superclass. On
 * Android M and later, the service starts only if overlay permission has been granted; otherwise a
 * toast is shown and nothing starts.
 */
package com.torneto.mouseonscreen;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {

    @TargetApi(Build.VERSION_CODES.M)
    private void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this,R.string.wearable_run_info,Toast.LENGTH_LONG).show();
        } else {
            startMouseService();
        }
    }
    private void startMouseService() {
        Intent i = new Intent(this, MouseService.class);
        // Delay index and delay time are both sent as 0 instead of being read from Prefs.
        i.putExtra("bundle.delay.index", 0);
        i.putExtra("bundle.delay.time", 0);
        i.putExtra("bundle.transparent.icon", Prefs.isTransparentIcon(this));
        i.putExtra("bundle.mouse_edge", Prefs.getEdge(this));

        // Both sizes are sent, and the service picks one according to the mouse view.
        i.putExtra("bundle.mouse_size_top", Prefs.getMouseSize(this,0));
        i.putExtra("bundle.mouse_size", Prefs.getMouseSize(this,1));
        i.putExtra("bundle.mouse_sound", Prefs.isSound(this));
        i.putExtra("bundle.mouse_view", Prefs.getMouseView(this));
        i.putExtra("bundle.mouse_random_path", Prefs.isPathRandom(this));

        startService(i);
        // Marks the start as pressed once the service start has been requested.
        Prefs.setPressedStart(this,true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startWhenPermitted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        } else {
            startMouseService();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
            if( messageEvent.getPath().equalsIgnoreCase("/button_pressed")) {
                startWhenPermitted();
            } else
                super.onMessageReceived(messageEvent);
    }
}
