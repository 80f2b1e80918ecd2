/*
 * Decodes text messages from a laser rangefinder into shared static fields and hands each value
 * out once. parseRxData chooses a field layout from the leading tag (":AB" or ":SL"), checks the
 * frame with VerifyChecksum, and then overwrites the fields in wire order. Each get_ method
 * returns one field and resets it, so a caller sees a value again only after a new message is
 * parsed. The name-based methods map a rangefinder name to a manufacturer, a model and sensor
 * flags through ordered substring checks. All state is static, so every caller shares one set of
 * readings.
 */
package com.telnerel.ballistics.synapse;

import android.util.Log;

import java.util.StringTokenizer;

/**
 * All members are static and the class is used without instances.
 */
public class LrfDeviceData {
    /**
     * -999 (or -999.0) is the "no value" sentinel in every field. It is the initial value, what
     * the getters write back after a read, and what parseRxData assigns when a layout lacks a
     * quantity.
     */
    public static int holdUnit = -999;
    public static double elevationHold = -999.0;
    public static double windageHold = -999.0;
    public static double rangeInYards = -999.0;
    public static double windSpeedInMph = -999.0;
    public static double windDirectionInDegrees = -999.0;
    public static double remainingEnergyInFtLbs = -999.0;
    public static double remainingVelocityInFps = -999.0;
    public static double inclinationInDegrees = -999.0;
    public static double azimuthInDegrees = -999.0;
    public static double tofInSeconds = -999.0;
    public static double muzzleVelocityInFps = -999.0;
    /**
     * Unlike the other fields, reading this through its getter resets it to 0, not -999.
     * parseRxData sets it to 1 when the azimuth was at most 360, and to 0 when it had to wrap one
     * that was above 360.
     */
    public static int azConfidenceLevel = -999;


    public static boolean VerifyChecksum(String rxData)
    {
        // XOR of all characters except the trailing checksum and terminator
        int cs = 0;
        // Stops three characters short of the end, so the trailing characters stay out of the XOR.
        // For a string of length 3 or less the loop never runs and cs stays 0.
        for(int i = 0;i < (rxData.length()-3);i++)
        {
            cs ^= rxData.charAt(i);
        }
        // The running XOR is XORed again with 0x0D and 0xAB, then written as at least two
        // uppercase hex digits plus a carriage return. For example, cs 0x00 gives 0xA6 and the
        // string "A6\r".
        String csString = String.format("%02X\r", cs ^ 0x0D ^ 0xAB);
        // charAt throws when the string has fewer than two characters; parseRxData's outer catch
        // absorbs that.
        char a = rxData.charAt(rxData.length()-2);
        char b = rxData.charAt(rxData.length()-1);
        // The last two characters pass if they occur consecutively anywhere in the formatted
        // string.
        if(csString.contains(String.format("%c%c", a,b)))
        {
            return true;
        }else
        {

            Log.v("RxData", "Checksum error");
            return false;
        }
    }

    /**
     * Read-once: returns the current level and sets the field to 0. A second call before the next
     * parsed message therefore returns 0, not the -999 sentinel.
     */
    public static int get_az_confidence_level(){
        int mAzConfidenceLevel = azConfidenceLevel;
        azConfidenceLevel = 0;
        return mAzConfidenceLevel;

    }

    /**
     * Returns the azimuth and resets it to -999.0. Every other numeric getter below follows this
     * read-then-clear pattern, so each parsed value can be fetched only once.
     */
    public static double get_azimuth_in_degrees(){
        double mAzimuth_in_degrees = azimuthInDegrees;
        azimuthInDegrees = -999.0;
        return mAzimuth_in_degrees;
    }

    public static double get_elevation_hold(){
        double mElevationHold = elevationHold;
        elevationHold = -999.0;
        return mElevationHold;
    }

    /**
     * Widens the int code to double for the comparisons and clears holdUnit to -999, so a repeated
     * call yields the empty string. Codes 4, 5 and 6 all map to "Clicks", and any code other than
     * 0–7 or 50 gives the empty string.
     */
    public static String get_hold_as_string(){
        double mHoldUnit = holdUnit;
        holdUnit = -999;

        if (mHoldUnit == 0.0)
            return "inches";
        else if (mHoldUnit == 1.0)
            return  "MILS";
        else if (mHoldUnit == 2.0)
            return  "MOA";
        else if (mHoldUnit == 3.0)
            return  "SMOA";
        else if (mHoldUnit == 4.0)
            return  "Clicks";
        else if (mHoldUnit == 5.0)
            return  "Clicks";
        else if (mHoldUnit == 6.0)
            return  "Clicks";
        else if (mHoldUnit == 7.0)
            return  "cm";
        else if (mHoldUnit == 50.0)
            return "AMR";
        else
            return "";
    }

    public static double get_inclination_in_degrees(){
        double mInclinationInDegrees = inclinationInDegrees;
        inclinationInDegrees = -999.0;
        return mInclinationInDegrees;
    }

    /**
     * Checks substrings in a fixed order and returns on the first hit, so a name containing
     * several keys resolves to the earliest one listed. A null name throws NullPointerException
     * from contains.
     */
    public static String get_manufacturer_name_string(String mrfName){
        if(mrfName.contains("K1000"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("K1400"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("K1600"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("K1800"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("K2200"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("K2400"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("K3000"))
        {
            return "SIG SAUER";
        }
        else if(mrfName.contains("K5K"))
        {
            return "SIG SAUER";
        }
        else if(mrfName.contains("K6K"))
        {
            return "SIG SAUER";
        }
        else if(mrfName.contains("K8K"))
        {
            return "SIG SAUER";
        }
        else if(mrfName.contains("K10K"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("GeoPro")) {
            return "Leica";
        }else if(mrfName.contains("K3K"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("KILO-4K"))
        {
            return "SIG SAUER";
        }else if(mrfName.contains("KILO-6K"))
        {
            return "SIG SAUER";
        }else
        {
            return "Unknown";
        }
    }

    /**
     * Uses the same ordered first-match substring scheme as get_manufacturer_name_string, with
     * "KILO-6K-10" as an extra key.
     */
    public static String get_model_name_string(String mrfName)
    {
        if(mrfName.contains("K1000"))
        {
            return "KILO1000BDX";
        }else if(mrfName.contains("K1400"))
        {
            return "KILO1400BDX";
        }else if(mrfName.contains("K1600"))
        {
            return "KILO1600BDX";
        }else if(mrfName.contains("K1800"))
        {
            return "KILO1800BDX";
        }else if(mrfName.contains("K2200"))
        {
            return "KILO2200BDX";
        }else if(mrfName.contains("K2400"))
        {
            return "KILO2400BDX";
        }else if(mrfName.contains("K3000"))
        {
            return "KILO3000BDX";
        }
        else if(mrfName.contains("K5K"))
        {
            return "KILO5K";
        }
        else if(mrfName.contains("K6K"))
        {
            return "KILO6K";
        }
        else if(mrfName.contains("K8K"))
        {
            return "KILO8K-ABS";
        }
        else if(mrfName.contains("K10K"))
        {
            return "KILO10K-ABS";
        }else if(mrfName.contains("GeoPro")) {
            return "Geovid Pro";
        }else if(mrfName.contains("K3K"))
        {
            return "KILO3K";
        }else if(mrfName.contains("KILO-4K"))
        {
            return "KILO4K";
        }else if(mrfName.contains("KILO-6K-10"))
        {
            return "KILO6K-COMPACT";
        }else if(mrfName.contains("KILO-6K"))
        {
            return "KILO6K";
        }else
        {
            return "Unknown";
        }
    }

    public static double get_muzzle_velocity_in_fps(){
        double mMuzzleVelocityInFps = muzzleVelocityInFps;
        muzzleVelocityInFps = -999.0;
        return mMuzzleVelocityInFps;
    }

    public static double get_range_in_yards(){
        double range_in_yards = rangeInYards;
        // The int literal -999 is widened to -999.0, matching the other sentinels.
        rangeInYards = -999;
        return  range_in_yards;
    }

    public static double get_remaining_energy_in_ft_lbs(){
        double mRemainingEnergyInFtLbs = remainingEnergyInFtLbs;
        remainingEnergyInFtLbs = -999.0;
        return mRemainingEnergyInFtLbs;
    }

    public static double get_remaining_velocity_in_fps(){
        double mRemainingVelocityInFps = remainingVelocityInFps;
        remainingVelocityInFps = -999.0;
        return mRemainingVelocityInFps;
    }

    public static double get_tof_in_seconds(){
        double mTofInSeconds = tofInSeconds;
        tofInSeconds = -999.0;
        return mTofInSeconds;
    }

    public static double get_wind_direction_in_degrees(){
        double mWindDirectionInDegrees = windDirectionInDegrees;
        windDirectionInDegrees = -999.0;
        return mWindDirectionInDegrees;
    }

    public static double get_wind_speed_in_mph(){
        double mWindSpeedInMph = windSpeedInMph;
        windSpeedInMph = -999.0;
        return mWindSpeedInMph;
    }

    public static double get_windage_hold(){
        double mWindageHold = windageHold;
        windageHold = -999.0;
        return mWindageHold;
    }

    /**
     * Returns true only when the first matching key is "K8K", "K10K" or "GeoPro". Every other
     * listed key, and any unlisted name, gives false.
     */
    public static boolean has_compass(String mrfName){
        if(mrfName.contains("K1000"))
        {
            return false;
        }else if(mrfName.contains("K1400"))
        {
            return false;
        }else if(mrfName.contains("K1600"))
        {
            return false;
        }else if(mrfName.contains("K1800"))
        {
            return false;
        }else if(mrfName.contains("K2200"))
        {
            return false;
        }else if(mrfName.contains("K2400"))
        {
            return false;
        }else if(mrfName.contains("K3000"))
        {
            return false;
        }
        else if(mrfName.contains("K5K"))
        {
            return false;
        }
        else if(mrfName.contains("K6K"))
        {
            return false;
        }
        else if(mrfName.contains("K8K"))
        {
            return true;
        }
        else if(mrfName.contains("K10K"))
        {
            return true;
        }else if(mrfName.contains("GeoPro")) {
            return true;
        }else if(mrfName.contains("K3K"))
        {
            return false;
        }else if(mrfName.contains("KILO-4K"))
        {
            return false;
        }else if(mrfName.contains("KILO-6K-10"))
        {
            return false;
        }else if(mrfName.contains("KILO-6K"))
        {
            return false;
        }else
        {
            return false;
        }
    }



    /**
     * Returns true when the first matching key is K5K, K6K, K8K, K10K, GeoPro, K3K, KILO-4K or
     * either KILO-6K form. The K1000 to K3000 keys and unlisted names give false.
     */
    public static boolean has_pressure(String mrfName){
        if(mrfName.contains("K1000"))
        {
            return false;
        }else if(mrfName.contains("K1400"))
        {
            return false;
        }else if(mrfName.contains("K1600"))
        {
            return false;
        }else if(mrfName.contains("K1800"))
        {
            return false;
        }else if(mrfName.contains("K2200"))
        {
            return false;
        }else if(mrfName.contains("K2400"))
        {
            return false;
        }else if(mrfName.contains("K3000"))
        {
            return false;
        }
        else if(mrfName.contains("K5K"))
        {
            return true;
        }
        else if(mrfName.contains("K6K"))
        {
            return true;
        }
        else if(mrfName.contains("K8K"))
        {
            return true;
        }
        else if(mrfName.contains("K10K"))
        {
            return true;
        }else if(mrfName.contains("GeoPro")) {
            return true;
        }else if(mrfName.contains("K3K"))
        {
            return true;
        }else if(mrfName.contains("KILO-4K"))
        {
            return true;
        }else if(mrfName.contains("KILO-6K-10"))
        {
            return true;
        }else if(mrfName.contains("KILO-6K"))
        {
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Gives the same result as has_pressure for every name, key for key.
     */
    public static boolean has_temperature(String mrfName){
        if(mrfName.contains("K1000"))
        {
            return false;
        }else if(mrfName.contains("K1400"))
        {
            return false;
        }else if(mrfName.contains("K1600"))
        {
            return false;
        }else if(mrfName.contains("K1800"))
        {
            return false;
        }else if(mrfName.contains("K2200"))
        {
            return false;
        }else if(mrfName.contains("K2400"))
        {
            return false;
        }else if(mrfName.contains("K3000"))
        {
            return false;
        }
        else if(mrfName.contains("K5K"))
        {
            return true;
        }
        else if(mrfName.contains("K6K"))
        {
            return true;
        }
        else if(mrfName.contains("K8K"))
        {
            return true;
        }
        else if(mrfName.contains("K10K"))
        {
            return true;
        }else if(mrfName.contains("GeoPro")) {
            return true;
        }else if(mrfName.contains("K3K"))
        {
            return true;
        }else if(mrfName.contains("KILO-4K"))
        {
            return true;
        }else if(mrfName.contains("KILO-6K-10"))
        {
            return true;
        }else if(mrfName.contains("KILO-6K"))
        {
            return true;
        }else
        {
            return false;
        }
    }

    public static void parseRxData(String data){
        try{
            double upTime;
            // Each comma and each space is a separate delimiter, and runs of them collapse, so
            // ":AB, 1, 2.5" and ":AB,1,2.5" tokenise alike. Leading delimiters are skipped, but
            // the first token must equal the tag exactly.
            StringTokenizer tokens = new StringTokenizer(data, ", ");
            String devDataTag = tokens.nextToken();
            String tagFormat = ":AB";

            if(devDataTag.equals(tagFormat)){
                Log.d("AB DATA", data);
                // The checksum is run over the whole raw string, and fields are parsed only once
                // the frame passes.
                if(VerifyChecksum(data)){
                    int tmpInt;
                    try   {

                        // Fields are assigned one by one in wire order. If a token fails to parse
                        // or runs out, the earlier fields already hold this message's values while
                        // the later ones keep older values. A missing token raises
                        // NoSuchElementException, which the outer catch handles rather than the
                        // inner one.
                        holdUnit = Integer.parseInt(tokens.nextToken());
                        elevationHold = Double.parseDouble(tokens.nextToken());
                        windageHold = Double.parseDouble(tokens.nextToken());
                        // Uptime here, and the value read into tmpInt further down, are consumed
                        // only to advance the token position; neither is stored.
                        upTime = Double.parseDouble(tokens.nextToken());
                        rangeInYards = Double.parseDouble(tokens.nextToken());
                        windSpeedInMph = Double.parseDouble(tokens.nextToken());
                        tmpInt = (int)Double.parseDouble(tokens.nextToken());
                        windDirectionInDegrees = Double.parseDouble(tokens.nextToken());
                        remainingEnergyInFtLbs = Double.parseDouble(tokens.nextToken());
                        remainingVelocityInFps = Double.parseDouble(tokens.nextToken());

                        // The layout depends on the name in ab_synapse.rangefinderName. Names
                        // containing K10K or K8K carry five more fields (time of flight, an
                        // ignored value, muzzle velocity, inclination, azimuth); all others carry
                        // only inclination.
                        if( (ab_synapse.rangefinderName.contains("K10K")) || (ab_synapse.rangefinderName.contains("K8K")) ){
                            tofInSeconds = Double.parseDouble(tokens.nextToken());
                            tmpInt = (int)Double.parseDouble(tokens.nextToken());
                            muzzleVelocityInFps = Double.parseDouble(tokens.nextToken());
                            inclinationInDegrees = Double.parseDouble(tokens.nextToken());
                            azimuthInDegrees = Double.parseDouble(tokens.nextToken());

                            // verify the data
                            if(azimuthInDegrees > 360){
                                // An azimuth above 360 is wrapped by one turn and given confidence
                                // 0. For example, 370.5 becomes 10.5 with confidence 0, while
                                // exactly 360 stays as is with confidence 1.
                                azimuthInDegrees = azimuthInDegrees - 360;
                                azConfidenceLevel = 0;

                            }else{
                                azConfidenceLevel = 1;
                            }

                        }else{
                            // In the short layout, azimuth, time of flight, muzzle velocity and
                            // confidence are not touched. They keep whatever they held, which is
                            // the sentinel unless an earlier message set them and they have not
                            // yet been read.
                            inclinationInDegrees = Double.parseDouble(tokens.nextToken());
                        }


                    }   catch (NumberFormatException n)   {
                        // malformed fields are ignored
                    }
                }
            }else if(devDataTag.equals(":SL"))
            {
                Log.d("SL DATA", data);
                if(VerifyChecksum(data)){
                    int tmpInt;
                    try   {
                        // :SL frames put range first and hold unit second. The full order is
                        // range, hold unit, elevation, windage, time of flight, energy, velocity,
                        // flag, inclination, azimuth.
                        rangeInYards = Double.parseDouble(tokens.nextToken());
                        holdUnit = Integer.parseInt(tokens.nextToken());


                        elevationHold = Double.parseDouble(tokens.nextToken());
                        windageHold = Double.parseDouble(tokens.nextToken());

                        tofInSeconds = Double.parseDouble(tokens.nextToken());
                        remainingEnergyInFtLbs = Double.parseDouble(tokens.nextToken());
                        remainingVelocityInFps = Double.parseDouble(tokens.nextToken());

                        // This uses Integer.parseInt, unlike the double parse in :AB, so a flag
                        // token written with a decimal point throws and aborts the rest of the
                        // message.
                        tmpInt = Integer.parseInt(tokens.nextToken());
                        inclinationInDegrees = Double.parseDouble(tokens.nextToken());
                        azimuthInDegrees = Double.parseDouble(tokens.nextToken());

                        // Check if ballistics exist
                        if(tmpInt == 0){
                            // A flag of 0 resets elevation, windage and energy to the sentinel
                            // after they were parsed. Remaining velocity and time of flight keep
                            // their parsed values.
                            elevationHold = -999.0;
                            windageHold = -999.0;
                            remainingEnergyInFtLbs = -999.0;
                        }

                        // An :SL azimuth is never range-checked, so it always carries confidence
                        // 1.
                        azConfidenceLevel = 1;

                        // :SL frames carry no wind or muzzle-velocity data. Clearing these keeps
                        // values from an earlier :AB message from being read as current.
                        windSpeedInMph = -999.0;
                        windDirectionInDegrees = -999.0;
                        muzzleVelocityInFps = -999.0;


                    }   catch (NumberFormatException n)   {
                        // malformed fields are ignored
                    }
                }
            }
            else if(devDataTag.equals(":A3"))
            {
                VerifyChecksum(data);

            }

        }   catch (Exception n)   {
            // malformed messages are ignored
        }

    }

}
