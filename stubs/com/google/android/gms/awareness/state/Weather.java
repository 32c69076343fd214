// Stand-in for Google Awareness (its snapshots come from Play services on a device, which is not
// here): the weather a run sets through Awareness.setWeather.
package com.google.android.gms.awareness.state;

public interface Weather {

    int FAHRENHEIT = 1;
    int CELSIUS = 2;

    // The condition numbers that model.GoogleServicesDataManager switches on.
    int CONDITION_CLEAR = 1;
    int CONDITION_CLOUDY = 2;
    int CONDITION_FOGGY = 3;
    int CONDITION_HAZY = 4;
    int CONDITION_ICY = 5;
    int CONDITION_RAINY = 6;
    int CONDITION_SNOWY = 7;
    int CONDITION_STORMY = 8;
    int CONDITION_WINDY = 9;

    float getTemperature(int temperatureUnit);

    int[] getConditions();
}
