/*
 * Parcelable shipping address. writeToParcel and the Parcel constructor move all nine fields in
 * one fixed order, and CREATOR rebuilds instances on the receiving side. The no-argument
 * constructor lets Gson build it, as PrefsUtils.getAddress does from the cached JSON, and Gson
 * fills the fields by these exact names.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A shipping address; isDefault is 1 for the default one. Travels in Intents. */
public class Address implements Parcelable {
    private int shipaddressId;
    private String shipName;
    private String mobile;
    private String provinceName;
    private String cityName;
    private String regionName;
    private String address;
    private int regionId;
    private int isDefault;

    public Address() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in only one of the two places shifts every later value, so a String would
     * be read where an int was written.
     */
    protected Address(Parcel in) {
        shipaddressId = in.readInt();
        shipName = in.readString();
        mobile = in.readString();
        provinceName = in.readString();
        cityName = in.readString();
        regionName = in.readString();
        address = in.readString();
        regionId = in.readInt();
        isDefault = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name when it unparcels an Address, for example through
     * getParcelableExtra.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shipaddressId);
        dest.writeString(shipName);
        dest.writeString(mobile);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(regionName);
        dest.writeString(address);
        dest.writeInt(regionId);
        dest.writeInt(isDefault);
    }

    public int getShipaddressId() {
        return shipaddressId;
    }

    public String getShipName() {
        return shipName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getAddress() {
        return address;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
