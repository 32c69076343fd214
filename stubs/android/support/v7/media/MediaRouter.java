// Stand-in for the support library's mediarouter-v7 (not in the support 28 AARs on the build; its
// routes come from Play services' Cast provider, which is not here): holds the stand-in network of
// Cast TVs a run adds, and reports each as a route (extras holding its CastDevice) to every
// callback through the main looper.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    private static final MediaRouter INSTANCE = new MediaRouter();

    /** The routes of the TVs on the stand-in network. */
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", new Bundle());

    private MediaRouter() {
    }

    public static MediaRouter getInstance(Context context) {
        return INSTANCE;
    }

    /** Routes already on the network are reported to the new callback, later ones as they come. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        synchronized (INSTANCE) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            for (RouteInfo route : routes) {
                post(callback, route);
            }
        }
    }

    public void removeCallback(Callback callback) {
        synchronized (INSTANCE) {
            callbacks.remove(callback);
        }
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    /** Nothing plays on a route here, so selecting one changes nothing. */
    public void selectRoute(RouteInfo route) {
    }

    private void post(final Callback callback, final RouteInfo route) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (INSTANCE) {
                    if (!callbacks.contains(callback)) {
                        return;
                    }
                }
                callback.onRouteAdded(MediaRouter.this, route);
            }
        });
    }

    /** Run hook: puts a Cast TV on the stand-in network; callbacks get onRouteAdded. */
    public static void addTv(CastDevice tv) {
        Bundle extras = new Bundle();
        tv.putInBundle(extras);
        RouteInfo route = new RouteInfo(tv.getDeviceId(), tv.getFriendlyName(), extras);
        synchronized (INSTANCE) {
            INSTANCE.routes.add(route);
            for (Callback callback : INSTANCE.callbacks) {
                INSTANCE.post(callback, route);
            }
        }
    }

    /** Run hook: empties the stand-in network and drops every callback. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.routes.clear();
            INSTANCE.callbacks.clear();
        }
    }

    public abstract static class Callback {

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {

        private final String id;
        private final String name;
        private final Bundle extras;

        RouteInfo(String id, String name, Bundle extras) {
            this.id = id;
            this.name = name;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
