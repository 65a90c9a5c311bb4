/*
 * Parcelable category tree. writeToParcel writes the id, name and type id and then the children
 * list, and the Parcel constructor reads them back in the same order. Each child goes through this
 * same CREATOR, so nested levels rebuild recursively.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A product category with its sub-categories; travels in Intents. */
public class Category implements Parcelable {
    private int categoryId;
    private String categoryName;
    private int pdtTypeId;
    private List<Category> children;

    public Category() {
    }

    protected Category(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        pdtTypeId = in.readInt();
        // createTypedArrayList uses CREATOR for every child. A null children list, which
        // writeTypedList writes as a null marker, comes back as null rather than empty.
        children = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(pdtTypeId);
        // This must stay the last value written, matching the read order in the Parcel
        // constructor.
        dest.writeTypedList(children);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getPdtTypeId() {
        return pdtTypeId;
    }

    public List<Category> getChildren() {
        return children;
    }
}
