/*
 * Sends an empty "/button_pressed" message to each connected wearable node.
 */
package com.torneto.mouseonscreen;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

class PressSender implements Runnable {

    final MainActivity activity;

    PressSender(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // await() blocks until the node list arrives, so run belongs on a background thread; with
        // no nodes nothing is sent.
        for (Node node : Wearable.NodeApi.getConnectedNodes(activity.apiClient).await().getNodes()) {
            Wearable.MessageApi.sendMessage(activity.apiClient, node.getId(), "/button_pressed", null);
        }
    }
}
