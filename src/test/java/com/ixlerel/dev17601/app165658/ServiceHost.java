package com.ixlerel.dev17601.app165658;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app's services under Robolectric, which records startService and
 * bindService calls but runs no service: binds hand out the binder of one live AudioService and
 * AudioCacheService, and {@link #runServices()} delivers every started intent, an IntentService's
 * to onHandleIntent on the calling thread. Media info is given for every data source, as a device's decoder would.
 */
final class ServiceHost {
    static final int TRACK_MILLIS = 5000;

    private final Application app;
    private final Map<Class<?>, Service> running = new HashMap<>();
    /** Robolectric records each bind as a start too: these binds are never starts in the app. */
    private final List<Intent.FilterComparison> bindOnly = new ArrayList<>();
    private int startId;

    ServiceHost(Application app) {
        this.app = app;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        Intent start = new Intent("com.ixlerel.dev17601.app165658.audio.action.START", null, app, AudioService.class);
        Intent cache = new Intent(app, AudioCacheService.class);
        bindable(start, AudioService.class);
        bindable(new Intent("com.ixlerel.dev17601.app165658.audio.action.PLAY", null, app, AudioService.class), AudioService.class);
        bindable(cache, AudioCacheService.class);
        bindOnly.add(new Intent.FilterComparison(start));
        bindOnly.add(new Intent.FilterComparison(cache));
    }

    private void bindable(Intent intent, Class<? extends Service> serviceClass) {
        Service service = service(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> serviceClass) {
        Service service = running.get(serviceClass);
        if (service == null) {
            service = Robolectric.buildService(serviceClass).create().get();
            running.put(serviceClass, service);
        }
        return (T) service;
    }

    /**
     * Delivers the started intents, and those they start in turn, until none is left.
     */
    void runServices() {
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (bindOnly.contains(new Intent.FilterComparison(intent))) {
                continue;
            }
            deliver(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void deliver(Intent intent) {
        try {
            Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                // a fresh instance per intent, as the queue is empty between deliveries; a cancel
                // only reaches onStartCommand, as it does on a device
                Service service = Robolectric.buildService(serviceClass.asSubclass(Service.class), intent).create().get();
                if (intent.getAction() != null && intent.getAction().endsWith(".CANCEL")) {
                    service.onStartCommand(intent, 0, ++startId);
                } else {
                    Method handle = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                }
                service.onDestroy();
            } else {
                service(serviceClass.asSubclass(Service.class)).onStartCommand(intent, 0, ++startId);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
