/*
 * Points the image in every placed home-screen widget at LoadingActivity, so a tap opens the app.
 */
package com.torneto.mouseonscreen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, LoadingActivity.class);
            // Request code 0 and identical intents make every widget share one PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // The RemoteViews are rebuilt and pushed for each id the system passes in.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            rv.setOnClickPendingIntent(R.id.iv_widget, contentIntent);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
