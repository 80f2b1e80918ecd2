/*
 * Holds one season entry as Gson fills it from JSON: mostly string fields, one int weapon id, and
 * nested HuntType and Weapon objects. Besides plain accessors, a few methods derive values: start
 * and end Dates parsed from yyyy-MM-dd'T'HH:mm:ss text, a MM/dd/yyyy start string, a tag option
 * label joined from two fields, and a display label ending in a colon. It is Parcelable by the
 * same temp-file scheme as LayerFeatureResponse. writeToParcel saves the JSON to a file and
 * parcels its path, and the Parcel constructor reads that file and copies each parsed field onto
 * itself.
 */
package com.mobile.basemap.libs.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.HuntType;
import com.mobile.basemap.datamodel.Weapon;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SeasonDate implements Parcelable {

    @Expose
    private String Note1;
    @Expose
    private String UnitName;
    @Expose
    private String TagOption;
    @Expose
    private String ResidentTags;
    @Expose
    private String HuntNumber;
    @Expose
    private String DrawType;
    /**
     * A primitive, so a missing or null WeaponId in the JSON leaves it 0 rather than null.
     */
    @Expose
    private int WeaponId;
    @Expose
    private String Year;
    @Expose
    private String SeasonStart;
    @Expose
    private String Resident;
    @Expose
    private String Created;
    @Expose
    private String SeasonEnd;
    @Expose
    private String StateId;
    @Expose
    private String EitherResidencyTags;
    @Expose
    private String TagOptionDisplay;
    @Expose
    private String ValidIn;
    @Expose
    private String UnitId;
    @Expose
    private String UniqueStateEntryDisplay;
    @Expose
    private String Sex;
    @Expose
    private String TagDisplay;
    @Expose
    private String TotalDisplay;
    @Expose
    private String TagId;
    @Expose
    private String HuntTypeId;
    @Expose
    private String TagName;
    @Expose
    private String UniqueStateEntry;
    @Expose
    private String Expired;
    @Expose
    private String ApplicationCode;
    @Expose
    private String Id;
    @Expose
    private String Note2;
    @Expose
    private String ApplicationDeadline;
    @Expose
    private String SpeciesId;
    @Expose
    private String Total;
    @Expose
    private String NonResidentTags;
    @Expose
    private String HuntCode;
    @Expose
    private String huntTypeDisplayText;
    /**
     * No getter returns this field: getTagOptionValue builds its result from TagOption and
     * TagOptionDisplay instead, so this value is only carried through the JSON and the parcel
     * copy.
     */
    @Expose
    private String tagOptionValue;
    /**
     * Nested object serialized with the rest, so the parcel round trip rebuilds it from JSON
     * rather than keeping the same instance.
     */
    @Expose
    private HuntType huntType;

    public String getNote1() {
        return Note1;
    }

    public void setNote1(String note1) {
        Note1 = note1;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public String getTagOption() {
        return TagOption;
    }

    public void setTagOption(String tagOption) {
        TagOption = tagOption;
    }

    public String getResidentTags() {
        return ResidentTags;
    }

    public void setResidentTags(String residentTags) {
        ResidentTags = residentTags;
    }

    public String getHuntNumber() {
        return HuntNumber;
    }

    public void setHuntNumber(String huntNumber) {
        HuntNumber = huntNumber;
    }

    public String getDrawType() {
        return DrawType;
    }

    public void setDrawType(String drawType) {
        DrawType = drawType;
    }

    public int getWeaponId() {
        return WeaponId;
    }

    public void setWeaponId(int weaponId) {
        WeaponId = weaponId;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public String getSeasonStart() {
        return SeasonStart;
    }

    public void setSeasonStart(String seasonStart) {
        SeasonStart = seasonStart;
    }

    public String getResident() {
        return Resident;
    }

    public void setResident(String resident) {
        Resident = resident;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    /**
     * Private: outside code reaches the end only through getSeasonEndDate, which parses it.
     */
    private String getSeasonEnd() {
        return SeasonEnd;
    }

    public void setSeasonEnd(String seasonEnd) {
        SeasonEnd = seasonEnd;
    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String stateId) {
        StateId = stateId;
    }

    public String getEitherResidencyTags() {
        return EitherResidencyTags;
    }

    public void setEitherResidencyTags(String eitherResidencyTags) {
        EitherResidencyTags = eitherResidencyTags;
    }

    public String getTagOptionDisplay() {
        return TagOptionDisplay;
    }

    public void setTagOptionDisplay(String tagOptionDisplay) {
        TagOptionDisplay = tagOptionDisplay;
    }

    public String getValidIn() {
        return ValidIn;
    }

    public void setValidIn(String validIn) {
        ValidIn = validIn;
    }

    public String getUnitId() {
        return UnitId;
    }

    public void setUnitId(String unitId) {
        UnitId = unitId;
    }

    /**
     * Always appends a colon, e.g. "Unit" gives "Unit:"; a null field yields the text "null:",
     * never null.
     */
    public String getUniqueStateEntryDisplay() {
        return UniqueStateEntryDisplay + ":";
    }

    public void setUniqueStateEntryDisplay(String uniqueStateEntryDisplay) {
        UniqueStateEntryDisplay = uniqueStateEntryDisplay;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getTagDisplay() {
        return TagDisplay;
    }

    public void setTagDisplay(String tagDisplay) {
        TagDisplay = tagDisplay;
    }

    public String getTotalDisplay() {
        return TotalDisplay;
    }

    public void setTotalDisplay(String totalDisplay) {
        TotalDisplay = totalDisplay;
    }

    public String getTagId() {
        return TagId;
    }

    public void setTagId(String tagId) {
        TagId = tagId;
    }

    public String getHuntTypeId() {
        return HuntTypeId;
    }

    public void setHuntTypeId(String huntTypeId) {
        HuntTypeId = huntTypeId;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public String getUniqueStateEntry() {
        return UniqueStateEntry;
    }

    public void setUniqueStateEntry(String uniqueStateEntry) {
        UniqueStateEntry = uniqueStateEntry;
    }

    public String getExpired() {
        return Expired;
    }

    public void setExpired(String expired) {
        Expired = expired;
    }

    public String getApplicationCode() {
        return ApplicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        ApplicationCode = applicationCode;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNote2() {
        return Note2;
    }

    public void setNote2(String note2) {
        Note2 = note2;
    }

    public String getApplicationDeadline() {
        return ApplicationDeadline;
    }

    public void setApplicationDeadline(String applicationDeadline) {
        ApplicationDeadline = applicationDeadline;
    }

    public String getSpeciesId() {
        return SpeciesId;
    }

    public void setSpeciesId(String speciesId) {
        SpeciesId = speciesId;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getNonResidentTags() {
        return NonResidentTags;
    }

    public void setNonResidentTags(String nonResidentTags) {
        NonResidentTags = nonResidentTags;
    }

    /**
     * Reformats SeasonStart for display and drops the time: the text is parsed with the same
     * pattern as getDateFormatter and written as MM/dd/yyyy. Both formatters use the default time
     * zone, so the calendar day is kept. Returns null when SeasonStart is null or does not parse;
     * the ParseException is only printed.
     */
    public String getFormattedStartDate() {
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat to = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        if (SeasonStart != null) {
            try {
                // parse(String) stops once the pattern is matched, so trailing text after the
                // seconds, such as fractional seconds, is ignored.
                return to.format(from.parse(SeasonStart));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public SeasonDate() {
    }

    public String getHuntCode() {
        return HuntCode;
    }


    /**
     * Only HuntCode is shown, e.g. "HuntCode:null" when it is unset.
     */
    @Override
    public String toString() {
        return "HuntCode:" + getHuntCode();
    }

    public String getHuntTypeDisplayText() {
        return huntTypeDisplayText;
    }

    /**
     * Joins the two tag option fields, skipping either when null or empty. E.g. TagOption "A" and
     * TagOptionDisplay "Any" give "A Any"; only TagOption gives "A " with a trailing space;
     * neither gives an empty string, never null.
     */
    public String getTagOptionValue() {
        StringBuilder stringBuilder = new StringBuilder();
        if (TagOption != null && !TagOption.equals("")) {
            stringBuilder.append(TagOption).append(" ");
        }
        if (TagOptionDisplay != null && !TagOptionDisplay.equals("")) {
            stringBuilder.append(TagOptionDisplay);
        }
        return stringBuilder.toString();
    }


    public void setHuntType(final HuntType huntType) {
        this.huntType = huntType;
    }

    public HuntType getHuntType() {
        return huntType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same scheme as LayerFeatureResponse: the whole object is written as JSON to a new temp file,
     * and only its path is parcelled. Each call creates another file, which is not deleted here.
     * On IOException the parcel gets a null path.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            Writer output;
            File file = File.createTempFile(UUID.randomUUID().toString(), ".seasondate");

            output = new BufferedWriter(new FileWriter(file));
            // toJson covers the whole object, including huntType and weapon, so their types must
            // be serializable by the same Gson instance.
            String json = JSONUtils.GSON.toJson(this);
            output.write(json);
            output.flush();
            output.close();
            // The path is parcelled only after the write and close succeed; an IOException above
            // goes to the catch branch instead.
            out.writeString(file.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(e.toString());
            out.writeString(null);
        }
    }

    /**
     * Mirrors the LayerFeatureResponse constructor: a missing path, a missing file or a read error
     * logs and returns, leaving every field at its default (null, or 0 for WeaponId). The file is
     * not deleted after reading.
     */
    protected SeasonDate(Parcel in) {
        String path = in.readString();
        if (path == null) {
            LogUtil.e("SeasonDate", "Temp file path not found");
            return;
        }

        File file = new File(path);

        if (!file.exists()) {
            LogUtil.e("SeasonDate", "Temp file does not exist");
            return;
        }

        StringBuilder builder = new StringBuilder();

        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so a newline is appended after each line; the
                    // JSON parse does not depend on it.
                    builder.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            LogUtil.e(e.toString());
            return;
        }

        // Gson builds a separate instance, whose fields are then copied onto this one because a
        // constructor cannot replace itself.
        SeasonDate response = JSONUtils.GSON.fromJson(builder.toString(), SeasonDate.class);

        // Every declared field is copied, including weapon, which is declared at the end of the
        // class; a new field must be added to this list or it is lost on unparcelling.
        this.Note1 = response.Note1;
        this.UnitName = response.UnitName;
        this.TagOption = response.TagOption;
        this.ResidentTags = response.ResidentTags;
        this.HuntNumber = response.HuntNumber;
        this.DrawType = response.DrawType;
        this.WeaponId = response.WeaponId;
        this.Year = response.Year;
        this.SeasonStart = response.SeasonStart;
        this.Resident = response.Resident;
        this.Created = response.Created;
        this.SeasonEnd = response.SeasonEnd;
        this.StateId = response.StateId;
        this.EitherResidencyTags = response.EitherResidencyTags;
        this.TagOptionDisplay = response.TagOptionDisplay;
        this.ValidIn = response.ValidIn;
        this.UnitId = response.UnitId;
        this.UniqueStateEntryDisplay = response.UniqueStateEntryDisplay;
        this.Sex = response.Sex;
        this.TagDisplay = response.TagDisplay;
        this.TotalDisplay = response.TotalDisplay;
        this.TagId = response.TagId;
        this.HuntTypeId = response.HuntTypeId;
        this.TagName = response.TagName;
        this.UniqueStateEntry = response.UniqueStateEntry;
        this.Expired = response.Expired;
        this.ApplicationCode = response.ApplicationCode;
        this.Id = response.Id;
        this.Note2 = response.Note2;
        this.ApplicationDeadline = response.ApplicationDeadline;
        this.SpeciesId = response.SpeciesId;
        this.Total = response.Total;
        this.NonResidentTags = response.NonResidentTags;
        this.HuntCode = response.HuntCode;
        this.huntTypeDisplayText = response.huntTypeDisplayText;
        this.tagOptionValue = response.tagOptionValue;
        this.huntType = response.huntType;
        this.weapon = response.weapon;
    }

    /**
     * Android calls this static CREATOR to rebuild instances; createFromParcel hands the Parcel to
     * the reading constructor.
     */
    public static final Creator<SeasonDate> CREATOR = new Creator<SeasonDate>() {
        @Override
        public SeasonDate createFromParcel(Parcel in) {
            return new SeasonDate(in);
        }

        @Override
        public SeasonDate[] newArray(int size) {
            return new SeasonDate[size];
        }
    };

    /**
     * Like huntType, set by callers and carried through the JSON written for the parcel.
     */
    public void setWeapon(final Weapon weapon) {
        this.weapon = weapon;
    }

    public Weapon getWeapon() {
        return weapon;
    }

    /**
     * A new SimpleDateFormat per call, since that class keeps mutable state and must not be shared
     * between threads; it uses the default locale and time zone.
     */
    private SimpleDateFormat getDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Returns null when SeasonStart is null; unlike getFormattedStartDate, a malformed value
     * throws ParseException to the caller.
     */
    public Date getSeasonStartDate() throws ParseException {
        if (getSeasonStart() == null) return null;
        return getDateFormatter().parse(getSeasonStart());
    }

    /**
     * Same rule for SeasonEnd: null in gives null out, and malformed text throws ParseException.
     */
    public Date getSeasonEndDate() throws ParseException {
        if (getSeasonEnd() == null) return null;

        return getDateFormatter().parse(getSeasonEnd());
    }

    @Expose
    private Weapon weapon;
}
