// Stand-in for Google Awareness (its snapshots come from Play services on a device, which is not
// here): the weather a run sets through Awareness.setWeather.
package com.google.android.gms.awareness.state;

public interface Weather {

    int FAHRENHEIT = 1;
    int CELSIUS = 2;

    float getTemperature(int temperatureUnit);

    int[] getConditions();
}
