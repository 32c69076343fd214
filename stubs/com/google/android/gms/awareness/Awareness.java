// Stand-in for Google Awareness (its snapshots come from Play services on a device, which is not
// here): the snapshot API answers with the weather a run has set (none by default), and no places.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.PlacesResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.List;

public final class Awareness {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>();

    public static final SnapshotApi SnapshotApi = new StandInSnapshotApi();

    private static volatile Weather weather;

    private Awareness() {
    }

    public interface SnapshotApi {

        PendingResult<WeatherResult> getWeather(GoogleApiClient client);

        PendingResult<PlacesResult> getPlaces(GoogleApiClient client);
    }

    /** Run hook: the weather that later snapshots report (null: none). */
    public static void setWeather(Weather weather) {
        Awareness.weather = weather;
    }

    /** Run hook: no weather. */
    public static void reset() {
        weather = null;
    }

    private static final class StandInSnapshotApi implements SnapshotApi {

        private static final Status SUCCESS = new Status(0);

        @Override
        public PendingResult<WeatherResult> getWeather(GoogleApiClient client) {
            final Weather snapshot = weather;
            return new PendingResult<WeatherResult>(new WeatherResult() {
                @Override
                public Status getStatus() {
                    return SUCCESS;
                }

                @Override
                public Weather getWeather() {
                    return snapshot;
                }
            });
        }

        @Override
        public PendingResult<PlacesResult> getPlaces(GoogleApiClient client) {
            return new PendingResult<PlacesResult>(new PlacesResult() {
                @Override
                public Status getStatus() {
                    return SUCCESS;
                }

                @Override
                public List<PlaceLikelihood> getPlaceLikelihoods() {
                    return null;
                }
            });
        }
    }
}
