/*
 * A Parcelable wrapper for one image path, so lists of picked images can move between activities
 * as Intent extras through CREATOR.
 */
package com.caltemex.dj_ofd_reader.selectImage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image, known by its file path.
 */
public class Image implements Parcelable {

    private String path;

    public Image(String path) {
        this.path = path;
    }

    /**
     * Reads path in the same order writeToParcel writes it; any new field must be added to both
     * methods.
     */
    protected Image(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
