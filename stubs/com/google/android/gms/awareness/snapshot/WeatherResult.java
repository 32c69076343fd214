// Stand-in for Google Awareness (its snapshots come from Play services on a device, which is not
// here): the result of Awareness.SnapshotApi.getWeather.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.Result;

public interface WeatherResult extends Result {

    Weather getWeather();
}
