package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * An outfitter or other business behind a vendor layer, as the server's Vendor/GetNode list gives
 * it. VendorObjectsLayer writes it into its own parcel and reads it back with createFromParcel, so
 * writeToParcel and createFromParcel keep the same field order.
 */
public class Vendor implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String companyName;
    @Expose
    private String contactPhone;
    @Expose
    private String website;
    @Expose
    private String logoUrl;
    @Expose
    private String imageUrl;
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;
    @Expose
    private String operatingState;
    @Expose
    private String huntAreas;
    @Expose
    private String huntTypes;
    @Expose
    private String services;
    @Expose
    private String species;
    @Expose
    private String tagline;
    @Expose
    private int layerNodeId;

    public Vendor() {
    }

    protected Vendor(Parcel in) {
        id = in.readInt();
        companyName = in.readString();
        contactPhone = in.readString();
        website = in.readString();
        logoUrl = in.readString();
        imageUrl = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        operatingState = in.readString();
        huntAreas = in.readString();
        huntTypes = in.readString();
        services = in.readString();
        species = in.readString();
        tagline = in.readString();
        layerNodeId = in.readInt();
    }

    public static final Creator<Vendor> CREATOR = new Creator<Vendor>() {
        @Override
        public Vendor createFromParcel(Parcel in) {
            return new Vendor(in);
        }

        @Override
        public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };

    public static Vendor createFromParcel(Parcel in) {
        return CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(companyName);
        dest.writeString(contactPhone);
        dest.writeString(website);
        dest.writeString(logoUrl);
        dest.writeString(imageUrl);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(operatingState);
        dest.writeString(huntAreas);
        dest.writeString(huntTypes);
        dest.writeString(services);
        dest.writeString(species);
        dest.writeString(tagline);
        dest.writeInt(layerNodeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getWebsite() {
        return website;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getOperatingState() {
        return operatingState;
    }

    public String getHuntAreas() {
        return huntAreas;
    }

    public String getHuntTypes() {
        return huntTypes;
    }

    public String getServices() {
        return services;
    }

    public String getSpecies() {
        return species;
    }

    public String getTagline() {
        return tagline;
    }
}
