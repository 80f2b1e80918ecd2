package com.mobile.basemap.datamodel;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;

/**
 * The extra data of a track row (its ex_data column, as JSON): the weather when the recording
 * started and when it ended.
 */
public class TrackExData {
    @Expose
    private WeatherFullInfo startWeatherObservation;
    @Expose
    private WeatherFullInfo endWeatherObservation;

    public TrackExData(WeatherFullInfo startWeatherObservation, WeatherFullInfo endWeatherObservation) {
        this.startWeatherObservation = startWeatherObservation;
        this.endWeatherObservation = endWeatherObservation;
    }

    public WeatherFullInfo getStartWeatherObservation() {
        return startWeatherObservation;
    }

    public WeatherFullInfo getEndWeatherObservation() {
        return endWeatherObservation;
    }
}
