/*
 * Holds one weather reading as strings: Celsius and Fahrenheit temperatures cut to whole numbers,
 * plus a description, all set at construction and read through getters and toString.
 */
package com.mivinix.mastermind.model.datatype;

public class WeatherData {

    /**
     * Taken from the runtime class, so a subclass instance gets its own simple name.
     */
    protected String TAG = getClass().getSimpleName();

    private static final String JSON_CURRENT_CONDITION = "current_condition";

    private static final String JSON_DATA = "data";

    private static final String JSON_TEMP_C = "temp_C";

    private static final String JSON_TEMP_F = "temp_F";

    private static final String JSON_WEATHER_DESC = "weatherDesc";

    private static final String JSON_WEATHER_DESC_VALUE = "value";

    private String tempC = null;

    private String tempF = null;

    private String description = null;

    public WeatherData(final float tempC, final float tempF, final String weatherDesc) {
        // The int cast truncates toward zero, so 21.9 becomes "21" and -3.7 becomes "-3".
        this.tempC = "" + (int) tempC;
        this.tempF = "" + (int) tempF;
        this.description = weatherDesc;
    }
    public String getTempC() {
        return tempC;
    }

    public String getTempF() {
        return tempF;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "tempC='" + tempC + '\'' +
                ", tempF='" + tempF + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
