/*
 * Keeps one process-wide unit system and formats distances, areas and unit labels through it. The
 * current IUom starts as Imperial; setUom swaps in a fresh Metric or Imperial and passes the same
 * setting to DistanceUtil.INSTANCE, which both implementations call to do their arithmetic and
 * formatting. Callers go through getInstance and then the delegating getters, so switching units
 * changes every later result without touching the callers.
 */
package com.mobile.basemap;

import com.mobile.basemap.datamodel.enums.settings.UnitsSetting;
import com.mobile.basemap.utils.DistanceUtil;

public class UomManager {


    /**
     * Created on the first getInstance call, never in the constructor.
     */
    private static UomManager INSTANCE;
    /**
     * Imperial is used until setUom runs; DistanceUtil is only told the setting inside setUom.
     */
    private    IUom  currentUom = Imperial.newInstance();

    private UomManager() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner one stops a thread that
     * waited on the lock from creating a second manager.
     */
    public static UomManager getInstance() {
        if(INSTANCE == null){
            synchronized (UomManager.class){
                if(INSTANCE == null){
                    INSTANCE = new UomManager();
                }
            }
        }
        return INSTANCE;
    }

    public  void setUom(UnitsSetting unitSetting) {
        // Any value other than IMPERIAL, null included, selects Metric. Each call builds a new
        // instance, so text stored by setUomDistanceText resets to "".
        currentUom =  unitSetting == UnitsSetting.IMPERIAL?   Imperial.newInstance() :Metric.newInstance();
        DistanceUtil.INSTANCE.setUnitsSetting(unitSetting);
    }



    public  String getDistance(double meters) {
        return currentUom!=null? currentUom.getDistance(meters): null;
    }
    public String getDistanceWithMultipleUnits(double meters) {
        return currentUom!=null? currentUom.getDistanceWithMultipleUnits(meters): null;
    }

    public String getSquareArea(double squareMeter) {
        return currentUom!=null? currentUom.getSquareArea(squareMeter): null;
    }

    public double calculateDistanceSmall(float meters)
    {
        // Unlike the string getters above, these calls have no null guard.
        return currentUom.calculateDistanceSmall(meters);
    }
    public double calculateDistance(float meters)
    {
        return currentUom.calculateDistance(meters);

    }

    public String getUomText()
    {
        return currentUom.getUomDistanceText();
    }
    public String getDistanceUnitText()
    {
        return currentUom.getDistanceUnit();
    }
    public String getDistanceUnitLongText()
    {
        return currentUom.getDistanceUnitLong();
    }
    /**
     * Stored on the current IUom object only, so a later setUom discards it.
     */
    public void setUomDistanceText(String text) {
        currentUom.setUomDistanceText(text);
    }

    public String getSquareUnit(double area) {
        return currentUom.getSquareUnit(area);
    }

    public String  getSpeedUnit()
    {
        return currentUom.getSpeedUnit();
    }

    public String getElevationUnit()
    {
        return currentUom.getElevationUnit();
    }

    public boolean isMetric() {
       // The two classes are separate, so at most one of isMetric and isImperial is true.
       return currentUom instanceof  Metric;
    }
    public boolean isImperial() {
        return currentUom instanceof  Imperial;
    }

    public interface IUom {

        String getUomDistanceText();
        void setUomDistanceText(String text);
        String getDistance(double meters);
        double calculateDistanceSmall(float meters);
        double calculateDistance(float meters);
        String getDistanceWithMultipleUnits(double meters);
        String getSquareArea(double meters);
        String getSquareUnit(double area);
        String getDistanceUnit();
        String getDistanceUnitLong();
        String getSpeedUnit();
        String getElevationUnit();
    }
    public static class Metric implements IUom
    {
        private String UomDistanceText = "";

        @Override
        public String getDistance(double meters) {
            // Scales to kilometres first: 2500 m passes 2.5 to metersToString.
            return DistanceUtil.INSTANCE.metersToString(meters * 0.001);
        }

        @Override
        public double calculateDistanceSmall(float meters) {
            return meters;
        }

        @Override
        public double calculateDistance(float meters) {
            // Returns kilometres, so 1500 gives about 1.5, while calculateDistanceSmall returns
            // metres unchanged.
            return meters * 0.001;
        }

        @Override
        public String getDistanceWithMultipleUnits(double meters) {
            return DistanceUtil.INSTANCE.calculateMetricMeasure(meters);
        }

        @Override
        public String getSquareArea(double area) {
            // The switch point is 100000: 99999 formats as square metres, 100000 as square
            // kilometres; getSquareUnit must use the same bound so the label matches.
            if (area < 100000) {
                return  DistanceUtil.INSTANCE.getSquareMeters(area);
            } else {
                return DistanceUtil.INSTANCE.getSquareKilometres(area);
            }
        }

        @Override
        public String getSquareUnit(double area) {

            if (area < 100000) {
                return  "sqm";
            } else {
                return "sqkm";
            }
        }

        @Override
        public String getDistanceUnit() {
            return "km";
        }
        @Override
        public String getDistanceUnitLong() {
            return "kilometers";
        }
        @Override
        public String getUomDistanceText() {
            return UomDistanceText;
        }
        @Override
        public void setUomDistanceText(String uomDistanceText) {
            this.UomDistanceText = uomDistanceText;
        }

        @Override
        public String getSpeedUnit() {
            return "kph";

        }

        @Override
        public String getElevationUnit() {
            return "m";
        }

        public static IUom newInstance() {
            return  new Metric();
        }
    }
    public static class Imperial implements IUom {
        private String UomDistanceText = "";



        @Override
        public String getDistance(double meters) {
            // Passes metres unchanged; the mile conversion happens inside DistanceUtil, unlike
            // Metric which scales before the call.
            return DistanceUtil.INSTANCE.metersToMiles(meters);
        }
        @Override
        public double calculateDistanceSmall(float meters) {
            return DistanceUtil.INSTANCE.metersToFeet(meters);
        }

        @Override
        public double calculateDistance(float meters) {
            return DistanceUtil.INSTANCE.calculateMetersToMiles(meters);
        }

        @Override
        public String getDistanceWithMultipleUnits(double meters) {
            return DistanceUtil.INSTANCE.calculateImperialMeasure(meters);
        }

        @Override
        public String getSquareArea(double area) {
            // Switches at 1000: 999 formats as square feet, 1000 as acres; keep this bound equal
            // to getSquareUnit's.
            if (area < 1000) {
                return DistanceUtil.INSTANCE.getSquareFeet(area);
            } else {
                return  DistanceUtil.INSTANCE.getAcres(area);
            }
        }

        @Override
        public String getSquareUnit(double area) {
            if (area < 1000) {
                return "sqft";
            } else {
                return "ac";
            }
        }

        @Override
        public String getDistanceUnit() {
            return "mi";
        }
        @Override
        public String getDistanceUnitLong() {
            return "miles";
        }

        @Override
        public String getUomDistanceText() {
            return UomDistanceText;
        }
        @Override
        public void setUomDistanceText(String uomDistanceText) {
            this.UomDistanceText = uomDistanceText;
        }

        @Override
        public String getSpeedUnit() {
            return "mph";
        }

        @Override
        public String getElevationUnit() {
            return "ft";
        }

        public static IUom newInstance() {
            return  new Imperial();
        }
        }
}
