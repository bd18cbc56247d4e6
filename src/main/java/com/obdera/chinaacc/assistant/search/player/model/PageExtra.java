/*
 * Parcelable carrier for seven strings and two flags whose values live in static fields, so every
 * instance reads and writes the same shared state. Writing copies the statics into the parcel;
 * reading back through CREATOR overwrites the statics with the parcel's values. getUid and getSid
 * prefer values saved in PlayerPrefs and use the statics only as the default.
 */
package com.obdera.chinaacc.assistant.search.player.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.obdera.chinaacc.assistant.search.player.utils.PlayerPrefs;

public class PageExtra implements Parcelable {

    /**
     * Static, so building a PageExtra from a parcel replaces these for the whole process.
     */
    public static String extraUid = "";
    public static String extraSid = "";
    public static String extraString3 = "";
    public static String extraString4 = "";
    public static String extraString5 = "";
    public static String extraString6 = "";
    public static String extraString7 = "";
    public static boolean boolExtra1 = false;
    public static boolean boolExtra2 = false;

    public PageExtra(Parcel in) {
        String[] strings = new String[7];
        // Reads in the same order writeToParcel writes, seven strings and then two booleans;
        // changing either count on one side only breaks decoding.
        in.readStringArray(strings);
        extraUid = strings[0];
        extraSid = strings[1];
        extraString3 = strings[2];
        extraString4 = strings[3];
        extraString5 = strings[4];
        extraString6 = strings[5];
        extraString7 = strings[6];
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        boolExtra1 = booleans[0];
        boolExtra2 = booleans[1];
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] strings = new String[7];
        strings[0] = extraUid;
        strings[1] = extraSid;
        strings[2] = extraString3;
        strings[3] = extraString4;
        strings[4] = extraString5;
        strings[5] = extraString6;
        strings[6] = extraString7;
        dest.writeStringArray(strings);
        boolean[] booleans = new boolean[2];
        booleans[0] = boolExtra1;
        booleans[1] = boolExtra2;
        dest.writeBooleanArray(booleans);
    }


    public static final Creator<PageExtra> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PageExtra>() {

        @Override
        public PageExtra createFromParcel(Parcel parcel, ClassLoader loader) {
            return new PageExtra(parcel);
        }

        @Override
        public PageExtra[] newArray(int n) {
            return new PageExtra[n];
        }

    });

    public static String getUid() {
        // A saved "extra-uid" preference wins over the static value, even when the static was just
        // set from a parcel.
        return PlayerPrefs.getInstance().getString("extra-uid", extraUid);
    }

    public static String getSid() {
        return PlayerPrefs.getInstance().getString("extra-sid", extraSid);
    }
}
