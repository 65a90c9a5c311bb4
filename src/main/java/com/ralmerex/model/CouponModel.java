/*
 * Parcelable coupon record. writeToParcel and the Parcel constructor move couponSn, couponId,
 * recordId, price and select in one shared order. CREATOR rebuilds each record, for example when
 * CouponSelectActivity reads the "coupons" list with getParcelableArrayListExtra.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A coupon the user holds for an order; select marks it used. Travels in Intents. */
public class CouponModel implements Parcelable {
    private String couponSn;
    private int couponId;
    private int recordId;
    private double price;
    private boolean select;

    public CouponModel() {
    }

    protected CouponModel(Parcel in) {
        couponSn = in.readString();
        couponId = in.readInt();
        recordId = in.readInt();
        price = in.readDouble();
        // select travels as one byte, written as 1 or 0 by writeToParcel. Any nonzero byte reads
        // back as true.
        select = in.readByte() != 0;
    }

    public static final Creator<CouponModel> CREATOR = new Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel in) {
            return new CouponModel(in);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponSn);
        dest.writeInt(couponId);
        dest.writeInt(recordId);
        dest.writeDouble(price);
        // This must stay in step with the byte read in the Parcel constructor. It is written last
        // because it is read last.
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public String getCouponSn() {
        return couponSn;
    }

    public int getCouponId() {
        return couponId;
    }

    public int getRecordId() {
        return recordId;
    }

    public double getPrice() {
        return price;
    }

    public boolean isSelect() {
        return select;
    }
}
