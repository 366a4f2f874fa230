/*
 * Registers a content observer on external images when the service is created and removes it when
 * the service is destroyed. Each reported change only sets the static flag on
 * ImagePlusApplication, on the main thread's handler. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.ixlero.imageplus.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixlero.imageplus.webservice.ImagePlusApplication;

/**
 * Watches the gallery's images and flags any change, so the camera roll reloads on resume.
 */
public class MediaObserver extends Service {

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            ImagePlusApplication.isAnyChangeHappen = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true also reports changes to single image URIs under the collection, not just
        // the collection URI itself.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
