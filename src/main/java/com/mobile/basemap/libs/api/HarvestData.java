/*
 * Holds one harvest statistics record, with fields filled by Gson from JSON, and moves it between
 * Android components through a Parcel by way of a temp file. writeToParcel serializes the object
 * with JSONUtils.GSON into a new temp file and puts only that file's absolute path in the parcel.
 * The Parcel constructor, reached through CREATOR, reads the path back, loads the file, parses it
 * into a second HarvestData and copies every @Expose field across. The file must still be on disk
 * when the parcel is read, and weapon is not copied back.
 */
package com.mobile.basemap.libs.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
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
import java.util.UUID;

public class HarvestData implements Parcelable {

  /**
   * Gson reads and writes each field under its own name unless GSON is set up otherwise, so
   * renaming a field, including its leading capital, changes the JSON key it matches.
   */
  @Expose
  private String Note1;
  @Expose
  private String UnitName;
  @Expose
  private String DetailData2;
  @Expose
  private String DetailData1;
  @Expose
  private String FemaleDisplayName;
  @Expose
  private String HuntNumber;
  @Expose
  private String Type;
  @Expose
  private String DrawType;
  /**
   * Counts are mixed: TotalHarvestedMale, TotalHarvestedFemale, TotalHarvest and TotalHunters are
   * int, while TotalHarvestedYoung is a String; an int field stays 0 when its key is missing from
   * the JSON.
   */
  @Expose
  private int TotalHarvestedMale;
  @Expose
  private String NonResidentQuota;
  @Expose
  private String MaleQuota;
  @Expose
  private String DetailData3;
  @Expose
  private String WeaponId;
  @Expose
  private int Year;
  @Expose
  private String Quota;
  @Expose
  private String Created;
  @Expose
  private String StateId;
  @Expose
  private String AverageNumberOfDays;
  @Expose
  private String UniqueStateEntryDisplayName;
  @Expose
  private String UnitId;
  @Expose
  private String Sex;
  @Expose
  private String Residency;
  @Expose
  private String DetailData1DisplayName;
  /**
   * ResidentQuota is the only quota held as an int; Quota, MaleQuota, FemaleQuota and
   * NonResidentQuota are Strings, so changing a type here changes which JSON values parse into it.
   */
  @Expose
  private int ResidentQuota;
  @Expose
  private int TotalHunters;
  @Expose
  private int TotalHarvestedFemale;
  @Expose
  private String SuccessRate;
  @Expose
  private String DetailData3DisplayName;
  @Expose
  private String HuntTypeId;
  @Expose
  private int TotalHarvest;
  @Expose
  private String UniqueStateEntry;
  @Expose
  private String DetailData2DisplayName;
  @Expose
  private String YoungDisplayName;
  @Expose
  private String Expired;
  @Expose
  private String MaleDisplayName;
  @Expose
  private String ApplicationCode;
  @Expose
  private String Id;
  @Expose
  private String Note2;
  /**
   * Kept as a String, unlike the male and female totals, so callers doing arithmetic must parse
   * it.
   */
  @Expose
  private String TotalHarvestedYoung;
  @Expose
  private String SpeciesId;
  @Expose
  private int HuntingDays;
  @Expose
  private String FemaleQuota;

  private Weapon weapon;

  /**
   * Required because declaring the Parcel constructor removes the implicit one; Gson also uses a
   * no-argument constructor when one exists.
   */
  public HarvestData(){}

  /**
   * The getters and setters below are plain field accessors with no validation; values such as
   * SuccessRate and AverageNumberOfDays stay as the Strings received.
   */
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

  public String getDetailData2() {
    return DetailData2;
  }

  public void setDetailData2(String detailData2) {
    DetailData2 = detailData2;
  }

  public String getDetailData1() {
    return DetailData1;
  }

  public void setDetailData1(String detailData1) {
    DetailData1 = detailData1;
  }

  public String getFemaleDisplayName() {
    return FemaleDisplayName;
  }

  public void setFemaleDisplayName(String femaleDisplayName) {
    FemaleDisplayName = femaleDisplayName;
  }

  public String getHuntNumber() {
    return HuntNumber;
  }

  public void setHuntNumber(String huntNumber) {
    HuntNumber = huntNumber;
  }

  public String getType() {
    return Type;
  }

  public void setType(String type) {
    Type = type;
  }

  public String getDrawType() {
    return DrawType;
  }

  public void setDrawType(String drawType) {
    DrawType = drawType;
  }

  public int getTotalHarvestedMale() {
    return TotalHarvestedMale;
  }

  public void setTotalHarvestedMale(int totalHarvestedMale) {
    TotalHarvestedMale = totalHarvestedMale;
  }

  public String getNonResidentQuota() {
    return NonResidentQuota;
  }

  public void setNonResidentQuota(String nonResidentQuota) {
    NonResidentQuota = nonResidentQuota;
  }

  public String getMaleQuota() {
    return MaleQuota;
  }

  public void setMaleQuota(String maleQuota) {
    MaleQuota = maleQuota;
  }

  public String getDetailData3() {
    return DetailData3;
  }

  public void setDetailData3(String detailData3) {
    DetailData3 = detailData3;
  }

  public String getWeaponId() {
    return WeaponId;
  }

  public void setWeaponId(String weaponId) {
    WeaponId = weaponId;
  }

  public int getYear() {
    return Year;
  }

  public void setYear(int year) {
    Year = year;
  }

  public String getQuota() {
    return Quota;
  }

  public void setQuota(String quota) {
    Quota = quota;
  }

  public String getCreated() {
    return Created;
  }

  public void setCreated(String created) {
    Created = created;
  }

  public String getStateId() {
    return StateId;
  }

  public void setStateId(String stateId) {
    StateId = stateId;
  }

  public String getAverageNumberOfDays() {
    return AverageNumberOfDays;
  }

  public void setAverageNumberOfDays(String averageNumberOfDays) {
    AverageNumberOfDays = averageNumberOfDays;
  }

  public String getUniqueStateEntryDisplayName() {
    return UniqueStateEntryDisplayName;
  }

  public void setUniqueStateEntryDisplayName(String uniqueStateEntryDisplayName) {
    UniqueStateEntryDisplayName = uniqueStateEntryDisplayName;
  }

  public String getUnitId() {
    return UnitId;
  }

  public void setUnitId(String unitId) {
    UnitId = unitId;
  }

  public String getSex() {
    return Sex;
  }

  public void setSex(String sex) {
    Sex = sex;
  }

  public String getResidency() {
    return Residency;
  }

  public void setResidency(String residency) {
    Residency = residency;
  }

  public String getDetailData1DisplayName() {
    return DetailData1DisplayName;
  }

  public void setDetailData1DisplayName(String detailData1DisplayName) {
    DetailData1DisplayName = detailData1DisplayName;
  }

  public int getResidentQuota() {
    return ResidentQuota;
  }

  public void setResidentQuota(int residentQuota) {
    ResidentQuota = residentQuota;
  }

  public int getTotalHunters() {
    return TotalHunters;
  }

  public void setTotalHunters(int totalHunters) {
    TotalHunters = totalHunters;
  }

  public int getTotalHarvestedFemale() {
    return TotalHarvestedFemale;
  }

  public void setTotalHarvestedFemale(int totalHarvestedFemale) {
    TotalHarvestedFemale = totalHarvestedFemale;
  }

  public String getSuccessRate() {
    return SuccessRate;
  }

  public void setSuccessRate(String successRate) {
    SuccessRate = successRate;
  }

  public String getDetailData3DisplayName() {
    return DetailData3DisplayName;
  }

  public void setDetailData3DisplayName(String detailData3DisplayName) {
    DetailData3DisplayName = detailData3DisplayName;
  }

  public String getHuntTypeId() {
    return HuntTypeId;
  }

  public void setHuntTypeId(String huntTypeId) {
    HuntTypeId = huntTypeId;
  }

  public int getTotalHarvest() {
    return TotalHarvest;
  }

  public void setTotalHarvest(int totalHarvest) {
    TotalHarvest = totalHarvest;
  }

  public String getUniqueStateEntry() {
    return UniqueStateEntry;
  }

  public void setUniqueStateEntry(String uniqueStateEntry) {
    UniqueStateEntry = uniqueStateEntry;
  }

  public String getDetailData2DisplayName() {
    return DetailData2DisplayName;
  }

  public void setDetailData2DisplayName(String detailData2DisplayName) {
    DetailData2DisplayName = detailData2DisplayName;
  }

  public String getYoungDisplayName() {
    return YoungDisplayName;
  }

  public void setYoungDisplayName(String youngDisplayName) {
    YoungDisplayName = youngDisplayName;
  }

  public String getExpired() {
    return Expired;
  }

  public void setExpired(String expired) {
    Expired = expired;
  }

  public String getMaleDisplayName() {
    return MaleDisplayName;
  }

  public void setMaleDisplayName(String maleDisplayName) {
    MaleDisplayName = maleDisplayName;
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

  public String getTotalHarvestedYoung() {
    return TotalHarvestedYoung;
  }

  public void setTotalHarvestedYoung(String totalHarvestedYoung) {
    TotalHarvestedYoung = totalHarvestedYoung;
  }

  public String getSpeciesId() {
    return SpeciesId;
  }

  public void setSpeciesId(String speciesId) {
    SpeciesId = speciesId;
  }

  public int getHuntingDays() {
    return HuntingDays;
  }

  public void setHuntingDays(int huntingDays) {
    HuntingDays = huntingDays;
  }

  public String getFemaleQuota() {
    return FemaleQuota;
  }

  public void setFemaleQuota(String femaleQuota) {
    FemaleQuota = femaleQuota;
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds only a path string and no file descriptors.
    return 0;
  }

  // The JSON is written to a temp file and only its path goes into the parcel.
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    try {
      // A random UUID prefix gives each write its own file in the default temp directory, so
      // parcelling the same object twice makes two files.
      File file = File.createTempFile(UUID.randomUUID().toString(), ".harvestdata");

      BufferedWriter writer = new BufferedWriter(new FileWriter(file));

      try {
        // toJson(this) serializes with GSON's settings; whether weapon is written depends on those
        // settings, but the Parcel constructor never copies it back either way.
        writer.write(JSONUtils.GSON.toJson(this));

        // close in the finally block runs even if write throws, so the file handle is released
        // before the IOException reaches the catch.
        writer.flush();
      } finally {
        writer.close();
      }

      // The path is written only after the file is flushed and closed, so a reader that gets this
      // path finds complete JSON.
      dest.writeString(file.getAbsolutePath());

    } catch (IOException e) {
      // On an IO error a null path is written to the parcel for this object.
      LogUtil.e(e.toString());
      dest.writeString(null);
    }
  }

  /**
   * Android uses this to rebuild objects; it must be public, static and named CREATOR to meet the
   * Parcelable contract.
   */
  public static final Creator<HarvestData> CREATOR = new Creator<HarvestData>() {
    @Override
    public HarvestData createFromParcel(Parcel source) {
      return new HarvestData(source);
    }

    @Override
    public HarvestData[] newArray(int size) {
      // Returns an array of nulls of the requested size, as the Parcelable contract expects.
      return new HarvestData[size];
    }
  };

  /**
   * On a null path, a missing file or an IOException, the early return leaves every field at its
   * default, null or 0.
   */
  protected HarvestData(Parcel source) {
    // Reads the single string writeToParcel wrote, so the two must stay matched in order and
    // count.
    String rawFilePath = source.readString();

    // A null path comes from the IOException branch of writeToParcel.
    if (rawFilePath == null) {
      LogUtil.e("HarvestData", "Temp file path not found");
      return;
    }

    File tmpFile = new File(rawFilePath);

    // The path is only valid while that file stays on disk; if it has been removed, the record
    // stays empty.
    if (!tmpFile.exists()) {
      LogUtil.e("HarvestData", "Temp file does not exist");
      return;
    }

    StringBuilder sb = new StringBuilder();

    try {
      FileInputStream fis = new FileInputStream(tmpFile);

      // The reader uses the platform default charset, as does the FileWriter that wrote the file,
      // so both sides agree on the encoding.
      BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

      String currentLine;

      try {
        while ((currentLine = reader.readLine()) != null) {
          // readLine strips line endings, and appending '\n' puts them back, which is harmless
          // whitespace to the JSON parser.
          sb.append(currentLine).append('\n');
        }
      } finally {
        // Closing the BufferedReader also closes the InputStreamReader and FileInputStream beneath
        // it.
        reader.close();
      }
    } catch (IOException e) {
      LogUtil.e(e.toString());
      return;
    }

    // Gson cannot fill this object in place, so the JSON is parsed into a second instance whose
    // fields are copied over one by one below.
    HarvestData harvestData = JSONUtils.GSON.fromJson(sb.toString(), HarvestData.class);

    // Each @Expose field is copied here; a field added to the class must also be added to this
    // list, or it will be lost in a parcel round trip.
    this.Note1 = harvestData.Note1;
    this.UnitName = harvestData.UnitName;
    this.DetailData2 = harvestData.DetailData2;
    this.DetailData1= harvestData.DetailData1;
    this.FemaleDisplayName = harvestData.FemaleDisplayName;
    this.HuntNumber = harvestData.HuntNumber;
    this.Type = harvestData.Type;
    this.DrawType = harvestData.DrawType;
    this.TotalHarvestedMale = harvestData.TotalHarvestedMale;
    this.NonResidentQuota = harvestData.NonResidentQuota;
    this.MaleQuota = harvestData.MaleQuota;
    this.DetailData3 = harvestData.DetailData3;
    this.WeaponId = harvestData.WeaponId;
    this.Year = harvestData.Year;
    this.Quota = harvestData.Quota;
    this.Created = harvestData.Created;
    this.StateId = harvestData.StateId;
    this.AverageNumberOfDays = harvestData.AverageNumberOfDays;
    this.UniqueStateEntryDisplayName = harvestData.UniqueStateEntryDisplayName;
    this.UnitId = harvestData.UnitId;
    this.Sex = harvestData.Sex;
    this.Residency = harvestData.Residency;
    this.DetailData1DisplayName = harvestData.DetailData1DisplayName;
    this.ResidentQuota = harvestData.ResidentQuota;
    this.TotalHunters = harvestData.TotalHunters;
    this.TotalHarvestedFemale = harvestData.TotalHarvestedFemale;
    this.SuccessRate = harvestData.SuccessRate;
    this.DetailData3DisplayName = harvestData.DetailData3DisplayName;
    this.HuntTypeId = harvestData.HuntTypeId;
    this.TotalHarvest = harvestData.TotalHarvest;
    this.UniqueStateEntry = harvestData.UniqueStateEntry;
    this.DetailData2DisplayName = harvestData.DetailData2DisplayName;
    this.YoungDisplayName = harvestData.YoungDisplayName;
    this.Expired = harvestData.Expired;
    this.MaleDisplayName = harvestData.MaleDisplayName;
    this.ApplicationCode = harvestData.ApplicationCode;
    this.Id = harvestData.Id;
    this.Note2 = harvestData.Note2;
    this.TotalHarvestedYoung = harvestData.TotalHarvestedYoung;
    this.SpeciesId = harvestData.SpeciesId;
    this.HuntingDays = harvestData.HuntingDays;
    this.FemaleQuota = harvestData.FemaleQuota;

    LogUtil.d("HarvestData read from parcel");
  }

  public void setWeapon(Weapon weapon) {
    this.weapon = weapon;
  }

  public Weapon getWeapon() {
    return weapon;
  }
}
