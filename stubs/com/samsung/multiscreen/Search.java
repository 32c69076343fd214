// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here):
// finds the TVs a run puts on the stand-in network, reporting each through the main looper.
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Search {

    /** The Samsung TVs on the stand-in network. */
    private static final List<Service> network = new ArrayList<>();
    private static final List<Search> started = new ArrayList<>();

    private volatile boolean searching;
    private OnServiceFoundListener onServiceFoundListener;

    public interface OnServiceFoundListener {

        void onFound(Service service);
    }

    public interface OnServiceLostListener {

        void onLost(Service service);
    }

    Search() {
    }

    public void setOnServiceFoundListener(OnServiceFoundListener listener) {
        onServiceFoundListener = listener;
    }

    /** No TV leaves the stand-in network, so none is lost. */
    public void setOnServiceLostListener(OnServiceLostListener listener) {
    }

    public boolean isSearching() {
        return searching;
    }

    /** The TVs already on the network are found, and those added later. */
    public boolean start() {
        synchronized (network) {
            searching = true;
            if (!started.contains(this)) {
                started.add(this);
            }
            for (Service tv : network) {
                post(tv);
            }
        }
        return true;
    }

    public boolean stop() {
        synchronized (network) {
            searching = false;
            started.remove(this);
        }
        return true;
    }

    private void post(final Service tv) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!searching) {
                    return;
                }
                if (onServiceFoundListener != null) {
                    onServiceFoundListener.onFound(tv);
                }
            }
        });
    }

    /** Run hook: puts a Samsung TV on the stand-in network; started searches find it. */
    public static void addTv(Service tv) {
        synchronized (network) {
            network.add(tv);
            for (Search search : started) {
                search.post(tv);
            }
        }
    }

    /** Run hook: empties the stand-in network and forgets the started searches. */
    public static void reset() {
        synchronized (network) {
            network.clear();
            started.clear();
        }
    }
}
