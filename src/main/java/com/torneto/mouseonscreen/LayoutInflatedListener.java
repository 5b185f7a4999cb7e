/*
 * Once the WatchViewStub has inflated, stores its button on the activity and sends its clicks to
 * ButtonClickListener.
 */
package com.torneto.mouseonscreen;

import android.support.wearable.view.WatchViewStub;
import android.widget.Button;

class LayoutInflatedListener implements WatchViewStub.OnLayoutInflatedListener {

    final MainActivity activity;

    LayoutInflatedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        // The button can only be found after inflation.
        activity.button = (Button) stub.findViewById(R.id.button);
        activity.button.setOnClickListener(new ButtonClickListener(this));
    }
}
