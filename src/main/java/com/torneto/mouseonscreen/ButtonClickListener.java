/*
 * Forwards each tap on the watch button to the activity's sendPress, reached through the listener
 * that attached it.
 */
package com.torneto.mouseonscreen;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final LayoutInflatedListener layoutListener;

    ButtonClickListener(LayoutInflatedListener layoutInflatedListener) {
        layoutListener = layoutInflatedListener;
    }

    @Override
    public void onClick(View view) {
        layoutListener.activity.sendPress();
    }
}
