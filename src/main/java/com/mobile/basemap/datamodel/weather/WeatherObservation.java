/*
 * Holds one weather observation or forecast period as a mutable bean that Gson can fill from JSON
 * and that Android can pass between components as a Parcel. Most values are boxed so an absent
 * reading stays null, and the date fields wrap Joda DateTime values inside WeatherDateTime. The
 * Parcel constructor and writeToParcel form a pair that must read and write the same fields in
 * exactly the same order, with dates carried as ISO strings and an empty string standing for null.
 * Nested periods reuse this same type, so a forecast can carry a list of child observations that
 * are parcelled recursively.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.WeatherDateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class WeatherObservation implements Parcelable, Serializable {

    /**
     * Leaves every boxed field null, success and isDay false, and periods an empty list; Gson can
     * use this no-argument constructor when it builds instances from JSON.
     */
    public WeatherObservation(){}

    @Expose private boolean success;
    @Expose private String message;
    @Expose private WeatherDateTime timeStamp;
    @Expose private WeatherLocation location;
    @Expose private Double tempF;
    @Expose private Double avgTempF;
    @Expose private Double maxTempF;
    @Expose private Double minTempF;
    @Expose private Double precipIn;
    @Expose private Double precipPercent;
    @Expose private Double humidity;
    @Expose private Double uvi;
    @Expose private Double pressureMb;
    @Expose private Double pressureIn;
    @Expose private Double sky;
    @Expose private Double snowIn;
    @Expose private Double feelsLikeF;
    @Expose private Double dewPointF;
    @Expose private Double windChillF;
    @Expose private Double windDirDeg;
    @Expose private Double windGustMph;
    @Expose private Double windSpeedMph;
    @Expose private String windDir;
    @Expose private String weather; // summary of weather
    @Expose private String weatherIcon;
    @Expose private String baseIconUrl; // for weather Icon
    @Expose private String moonIcon; // for astro/moon phase
    @Expose private String weatherPrimary; // primary /long weather summary
    @Expose private WeatherDateTime sunrise;
    @Expose private WeatherDateTime sunset;
    @Expose private WeatherDateTime moonRise;
    @Expose private WeatherDateTime moonSet;
    @Expose private String moonPhaseName;
    /**
     * Illumination is held as an Integer while moonPhasePercent is a Double, so the two travel
     * through the Parcel with different boxed types.
     */
    @Expose private Integer moonPhaseIllumination;
    @Expose private Double moonPhasePercent;
    @Expose private String moonPhase;
    /**
     * Being primitive, isDay becomes false whenever the payload leaves it out, so false cannot be
     * told apart from missing.
     */
    @Expose private boolean isDay;
    @Expose private Integer provider;
    /**
     * The Parcel constructor depends on this initializer, because readList appends into the
     * existing list instead of creating a new one.
     */
    @Expose private List<WeatherObservation> periods = new ArrayList<WeatherObservation>();
    private Double waterTemp;

    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from the
     * declaration order (maxTempF comes before tempF, for example); moving or adding one read
     * without the matching write would shift every later value into the wrong field.
     */
    protected WeatherObservation(Parcel in) {
        success = in.readByte() != 0;
        message = in.readString();
        String timeStampString = in.readString();
        // writeToParcel stores an empty string for a missing date, so an empty or null string maps
        // back to null; any other text is parsed as the ISO form produced by DateTime.toString().
        timeStamp = (timeStampString == null || timeStampString.isEmpty()) ? null: new WeatherDateTime(DateTime.parse(timeStampString));
        maxTempF = (Double) in.readValue(Double.class.getClassLoader());
        minTempF = (Double) in.readValue(Double.class.getClassLoader());
        avgTempF = (Double) in.readValue(Double.class.getClassLoader());
        tempF = (Double) in.readValue(Double.class.getClassLoader());
        precipIn = (Double) in.readValue(Double.class.getClassLoader());
        precipPercent = (Double) in.readValue(Double.class.getClassLoader());
        humidity = (Double) in.readValue(Double.class.getClassLoader());
        uvi = (Double) in.readValue(Double.class.getClassLoader());
        pressureMb = (Double) in.readValue(Double.class.getClassLoader());
        pressureIn = (Double) in.readValue(Double.class.getClassLoader());
        sky = (Double) in.readValue(Double.class.getClassLoader());
        snowIn = (Double) in.readValue(Double.class.getClassLoader());
        feelsLikeF = (Double) in.readValue(Double.class.getClassLoader());
        dewPointF = (Double) in.readValue(Double.class.getClassLoader());
        windChillF = (Double) in.readValue(Double.class.getClassLoader());
        windDirDeg = (Double) in.readValue(Double.class.getClassLoader());
        windDir = in.readString();
        windGustMph = (Double) in.readValue(Double.class.getClassLoader());
        windSpeedMph = (Double) in.readValue(Double.class.getClassLoader());
        weather = in.readString();
        weatherPrimary = in.readString();
        weatherIcon = in.readString();
        baseIconUrl = in.readString();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        isDay = in.readByte() !=0;
        String sunriseString = in.readString();
        sunrise = (sunriseString == null || sunriseString.isEmpty()) ? null: new WeatherDateTime(DateTime.parse(sunriseString));
        String sunsetString = in.readString();
        sunset = (sunsetString == null || sunsetString.isEmpty()) ? null: new WeatherDateTime(DateTime.parse(sunsetString));
        moonPhase = in.readString();
        moonIcon = in.readString();
        moonPhasePercent = (Double) in.readValue(Double.class.getClassLoader());
        String moonriseString = in.readString();
        moonRise = (moonriseString == null || moonriseString.isEmpty()) ? null: new WeatherDateTime(DateTime.parse(moonriseString));
        String moonsetString = in.readString();
        moonSet = (moonsetString == null || moonsetString.isEmpty()) ? null: new WeatherDateTime(DateTime.parse(moonsetString));
        // readValue gives back null when writeValue was given null, so an absent provider survives
        // the round trip.
        provider = (Integer) in.readValue(Integer.class.getClassLoader());
        moonPhaseIllumination = (Integer) in.readValue(Integer.class.getClassLoader());
        // Nested Parcelable, resolved through WeatherLocation's class loader; this must stay in
        // the same position as writeParcelable in writeToParcel.
        location = in.readParcelable(WeatherLocation.class.getClassLoader());
        waterTemp = (Double) in.readValue(Double.class.getClassLoader());
        moonPhaseName = in.readString();
        // A flag byte of 0x01 means a list follows; with any other value nothing more is read and
        // periods stays the empty list from the field initializer.
        if (in.readByte() == 0x01) {
            // Each element is read back through readValue, so every child period is rebuilt by
            // this same constructor, and its own periods are read in turn.
            in.readList(periods, WeatherObservation.class.getClassLoader());
        }
    }

    /**
     * Android finds this static field by name to turn a Parcel back into an instance;
     * createFromParcel hands the work to the protected constructor.
     */
    public static final Creator<WeatherObservation> CREATOR = new Creator<WeatherObservation>() {
        @Override
        public WeatherObservation createFromParcel(Parcel in) {
            return new WeatherObservation(in);
        }

        @Override
        public WeatherObservation[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new WeatherObservation[size];
        }
    };

    public Double getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(Double waterTemp) {
        this.waterTemp = waterTemp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WeatherDateTime getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(WeatherDateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    public WeatherLocation getLocation() {
        return location;
    }

    public void setLocation(WeatherLocation location) {
        this.location = location;
    }

    public String getMoonPhaseName() {
        return moonPhaseName;
    }

    /**
     * Despite the parameter name, this sets moonPhaseName; moonPhase is a separate field set by
     * setMoonPhase.
     */
    public void setMoonPhaseName(String moonPhase) {
        this.moonPhaseName = moonPhase;
    }

    public Double getMaxTempF() {
        return maxTempF;
    }

    public void setMaxTempF(Double maxTempF) {
        this.maxTempF = maxTempF;
    }

    public Double getMinTempF() {
        return minTempF;
    }

    public void setMinTempF(Double minTempF) {
        this.minTempF = minTempF;
    }

    public Double getAvgTempF() { return avgTempF; }

    public void setAvgTempF(Double avgTempF) { this.avgTempF = avgTempF; }

    public Double getTempF() {
        return tempF;
    }

    public void setTempF(Double tempF) {
        this.tempF = tempF;
    }

    public Double getPrecipIn() {
        return precipIn;
    }

    public Double getPrecipPercent() { return precipPercent; }

    public void setPrecipPercent(Double prcpPercent) { this.precipPercent = prcpPercent; }

    public void setPrecipIn(Double precipIn) { this.precipIn = precipIn; }

    public Double getHumidity() {
        return humidity;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public Double getUvi() {
        return uvi;
    }

    public void setUvi(Double uvi) {
        this.uvi = uvi;
    }

    public Double getPressureMb() {
        return pressureMb;
    }

    public void setPressureMb(Double pressureMb) {
        this.pressureMb = pressureMb;
    }

    public Double getPressureIn() {
        return pressureIn;
    }

    public void setPressureIn(Double pressureIn) {
        this.pressureIn = pressureIn;
    }

    public Double getSky() {
        return sky;
    }

    public void setSky(Double sky) {
        this.sky = sky;
    }

    public Double getSnowIn() {
        return snowIn;
    }

    public void setSnowIn(Double snowIn) {
        this.snowIn = snowIn;
    }

    public Double getFeelsLikeF() {
        return feelsLikeF;
    }

    public void setFeelsLikeF(Double feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    public Double getDewPointF() {
        return dewPointF;
    }

    public void setDewPointF(Double dewPointF) {
        this.dewPointF = dewPointF;
    }

    public Double getWindChillF() { return windChillF; }

    public void setWindChillF(Double windChillF) { this.windChillF = windChillF; }

    public Double getWindDirDeg() {
        return windDirDeg;
    }

    public void setWindDirDeg(Double windDirDeg) {
        this.windDirDeg = windDirDeg;
    }

    @Nullable
    public String getWindDir() {
        return windDir;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public Double getWindGustMph() {
        return windGustMph;
    }

    public void setWindGustMph(Double windGustMph) {
        this.windGustMph = windGustMph;
    }

    public Double getWindSpeedMph() {
        return windSpeedMph;
    }

    public void setWindSpeedMph(Double windSpeedMph) {
        this.windSpeedMph = windSpeedMph;
    }

    @Nullable
    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    @Nullable
    public String getWeatherPrimary() {
        return weatherPrimary;
    }

    public void setWeatherPrimary(String weatherPrimary) {
        this.weatherPrimary = weatherPrimary;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getWeatherIconBaseUrl() {
        return baseIconUrl;
    }

    public void setWeatherIconBaseUrl(String baseIconUrl) {
        this.baseIconUrl = baseIconUrl;
    }

    public boolean isDay() {
        return isDay;
    }

    public void setDay(boolean day) {
        isDay = day;
    }

    public WeatherDateTime getSunrise() {
        return sunrise;
    }

    public void setSunrise(WeatherDateTime sunrise) {
        this.sunrise = sunrise;
    }

    public WeatherDateTime getSunset() {
        return sunset;
    }

    public void setSunset(WeatherDateTime sunset) {
        this.sunset = sunset;
    }

    public String getMoonPhase() {
        // Never returns null: a missing phase reads as the literal "Unknown".
        return moonPhase == null ? "Unknown" : moonPhase;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getMoonIcon() {
        return moonIcon;
    }

    public void setMoonIcon(String moonIcon) {
        this.moonIcon = moonIcon;
    }

    public Double getMoonPhasePercent() {
        // A missing percent reads as 0.0, so callers cannot tell a new moon's zero apart from no
        // data.
        return (moonPhasePercent != null) ? moonPhasePercent : 0.0;
    }

    public void setMoonPhasePercent(Double moonPh) {
        this.moonPhasePercent = moonPh;
    }

    public Integer getMoonPhaseIllumination() {
        return moonPhaseIllumination;
    }

    public void setMoonPhaseIllumination(Integer moonPhInt) {
        this.moonPhaseIllumination = moonPhInt;
    }

    public WeatherDateTime getMoonRise() { return moonRise; }

    public void setMoonRise(WeatherDateTime moonRise) { this.moonRise = moonRise; }

    public WeatherDateTime getMoonSet() { return moonSet; }

    public void setMoonSet(WeatherDateTime moonSet) { this.moonSet = moonSet; }

    public Integer getProvider() { return provider; }

    public void setProvider(Integer provider) { this.provider = provider; }

    /**
     * Returns the list held by this object, so changes made through it change this observation;
     * setPeriods likewise stores the reference it is given.
     */
    public List<WeatherObservation> getPeriods() { return periods; }

    public void setPeriods(List<WeatherObservation> periods) { this.periods = periods; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the wire format that the Parcel constructor reads back field by
        // field, so both must change together.
        out.writeByte((byte) (success ? 0x01 : 0x00));
        out.writeString(message);
        // A null WeatherDateTime, or one without an inner DateTime, is written as an empty string,
        // which the reader maps back to null; otherwise the ISO text from DateTime.toString() is
        // written, with its offset included.
        out.writeString(timeStamp != null && timeStamp.getDateTime() != null ? timeStamp.getDateTime().toString() : "");
        out.writeValue(maxTempF);
        out.writeValue(minTempF);
        out.writeValue(avgTempF);
        out.writeValue(tempF);
        out.writeValue(precipIn);
        out.writeValue(precipPercent);
        out.writeValue(humidity);
        out.writeValue(uvi);
        out.writeValue(pressureMb);
        out.writeValue(pressureIn);
        out.writeValue(sky);
        out.writeValue(snowIn);
        out.writeValue(feelsLikeF);
        out.writeValue(dewPointF);
        out.writeValue(windChillF);
        out.writeValue(windDirDeg);
        out.writeString(windDir);
        out.writeValue(windGustMph);
        out.writeValue(windSpeedMph);
        out.writeString(weather);
        out.writeString(weatherPrimary);
        out.writeString(weatherIcon);
        out.writeString(baseIconUrl);
        // Written as 0x01 or 0x00, the counterpart of the nonzero test in the constructor.
        out.writeByte((byte) (isDay ? 0x01 : 0x00));
        out.writeString(sunrise != null && sunrise.getDateTime() != null ? sunrise.getDateTime().toString() : "");
        out.writeString(sunset != null && sunset.getDateTime() != null ? sunset.getDateTime().toString() : "");
        out.writeString(moonPhase);
        out.writeString(moonIcon);
        out.writeValue(moonPhasePercent);
        out.writeString(moonRise != null && moonRise.getDateTime() != null ? moonRise.getDateTime().toString() : "");
        out.writeString(moonSet != null && moonSet.getDateTime() != null ? moonSet.getDateTime().toString() : "");
        out.writeValue(provider);
        out.writeValue(moonPhaseIllumination);
        // The caller's flags are passed on so the nested location is written under the same Parcel
        // rules as this object.
        out.writeParcelable(location, flags);
        out.writeValue(waterTemp);
        out.writeString(moonPhaseName);
        // The flag byte tells the reader whether a list follows: a list of two periods writes 0x01
        // and then both elements, each through its own writeToParcel; an empty list writes only
        // 0x00, and the reader then keeps its default empty list.
        if (periods == null || periods.size() > 0) {
            out.writeByte((byte) (0x01));
            out.writeList(periods);
        } else {
            out.writeByte((byte) (0x00));
        }
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents.
        return 0;
    }
}
