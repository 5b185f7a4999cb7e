/*
 * Runs the on-screen animal as a started foreground service. Each start intent's extras are copied
 * into fields, and then a message goes to a handler on a private HandlerThread. Message 1 posts
 * the ongoing notification and adds a full-screen overlay that takes no touches, holding a
 * FieldSurfaceView set up from those fields. Message 0 stops the view, removes the overlay and
 * drops the notification. The overlay sits in a static field and both steps run under the class
 * lock, so a process has at most one overlay however many starts arrive.
 */
package com.torneto.mouseonscreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;

@SuppressWarnings("ALL")
public class MouseService extends Service {
    static final String ANIMAL_CHANNEL_ID = "animal_channel";
    /**
     * Non-null from the time showOverlay attaches the overlay until removeOverlay clears it; both
     * show methods test it so they don't do their work twice.
     */
    private static RelativeLayout overlayView;
    FieldSurfaceView surfaceView;
    Notification notification = null;
    private Looper serviceLooper;
    private ServiceHandler handler;
    /**
     * Settings start at these values and are replaced by readSettings whenever a start intent
     * carries extras.
     */
    private int delayIndex = 1;
    private int delayTime = 5;
    private boolean transparentIcon = false;
    private int mouseEdge = 0;
    private int mouseSizeTop = 0;
    private int mouseSize = 0;
    private boolean sound = false;
    private boolean stopService = false;
    private int mouseView = 0; //0 je top 1 je side
    private boolean randomPath = true;

    private int getNotificationIcon() {
        // From Lollipop on, the dedicated notification drawable is used; earlier versions get the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_notification : R.mipmap.ic_launcher;
    }

    private synchronized void showOverlay() {
        if (overlayView == null) {
            // Older releases use the system overlay type; Android O and later require the
            // application overlay type.
            int layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    layoutType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);

            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            overlayView = (RelativeLayout) inflater.inflate(R.layout.activity_mouse, null);

            surfaceView = (FieldSurfaceView) overlayView.findViewById(R.id.view_Scan);
            surfaceView.start(delayIndex, delayTime);
            surfaceView.setSound(sound);
            surfaceView.setMouseEdge(mouseEdge);
            // The top view (mouseView 0) uses the top-view size; any other value uses the
            // side-view size.
            surfaceView.setMouseSize((mouseView == 0) ? mouseSizeTop : mouseSize);
            surfaceView.setMouseType(mouseView);
            surfaceView.setRandomPath(randomPath);

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayView, params);
        }
    }

    private void showForegroundNotification() {
        if (overlayView == null) {
            // Before Android O no channel is created and this id is passed on unchanged.
            String channelId = "miscellaneous";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                channelId = createNotificationChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            // When transparentIcon is set, a transparent small icon replaces the usual one.
            int resId = (transparentIcon) ? R.drawable.transparent_icon : getNotificationIcon();
            builder.setSmallIcon(resId);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.notification_msg));

            // Tapping the notification opens LoadingActivity with the fix_mouse action and the
            // removeAnimal extra set; SINGLE_TOP lets an instance already on top receive it
            // instead of a new one being created.
            Intent i = new Intent(this, LoadingActivity.class);
            i.setAction("fix_mouse");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("com.just4funmobile.loading.removeAnimal", true);
            PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pi);
            builder.setOngoing(true);
            notification = builder.build();

            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            // Id 128 identifies this notification; stopForeground(true) in removeOverlay removes
            // it again.
            startForeground(128, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Overlay add and remove calls run on this thread's looper, one at a time and in the order
        // the messages arrive, rather than on the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        serviceLooper = thread.getLooper();
        handler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        handler.sendEmptyMessage(0);
        // Quits after the removal and what it posts, so the thread ends with its service.
        handler.post(new Runnable() { @Override public void run() { serviceLooper.quitSafely(); } });
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null)
                readSettings(b);
        }
        // A stop request removes the overlay and asks the system not to recreate the service.
        if (stopService) {
            handler.sendEmptyMessage(0);
            return START_NOT_STICKY;
        }
        // START_STICKY lets the system recreate a killed service and call onStartCommand with a
        // null intent; the new instance then keeps its initial field values.
        handler.sendEmptyMessage(1);
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(ANIMAL_CHANNEL_ID, "Mouse Channel", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists does not add a second one, so this can
        // run on every start.
        notificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel.getId();
    }

    public synchronized void removeOverlay() {
        if (overlayView != null) {
            surfaceView = (FieldSurfaceView) overlayView.findViewById(R.id.view_Scan);
            if (surfaceView != null)
                surfaceView.stop();
            overlayView.removeAllViews();
            try {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlayView);
            } catch (Exception ex) {
                overlayView = null;
            }
            overlayView = null;
        }
        // Runs even when no overlay was attached, so a stop always clears the foreground state and
        // its notification.
        stopForeground(true);
    }

    private void readSettings(Bundle b) {
        // Each key missing from the bundle falls back to its default. A later start whose extras
        // lack bundle.stop_service therefore resets stopService to false.
        delayIndex = b.getInt("bundle.delay.index", 1);
        delayTime = b.getInt("bundle.delay.time", 5);
        transparentIcon = b.getBoolean("bundle.transparent.icon", false);
        mouseEdge = b.getInt("bundle.mouse_edge", 0);
        mouseSizeTop = b.getInt("bundle.mouse_size_top", 0);
        mouseSize = b.getInt("bundle.mouse_size", 0);
        // Unlike the field's initial false, a bundle without this key turns sound on.
        sound = b.getBoolean("bundle.mouse_sound", true);
        stopService = b.getBoolean("bundle.stop_service", false);
        mouseView = b.getInt("bundle.mouse_view", 0);
        randomPath = b.getBoolean("bundle.mouse_random_path", true);
    }

    // Handler that receives messages on the service thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Any what other than 1 is treated as a removal request.
         */
        @Override
        public void handleMessage(Message msg) {
            // The notification has to come first. It only posts while overlayView is still null,
            // and showOverlay sets it. overlayView is static, so every instance's thread takes
            // the one class lock.
            synchronized (MouseService.class) {
                if (msg.what == 1) {
                    showForegroundNotification();
                    showOverlay();
                } else
                    removeOverlay();
            }
        }
    }
}
