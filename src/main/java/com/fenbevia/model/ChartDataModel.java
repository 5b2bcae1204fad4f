/*
 * Holds one chart point (time, value, amount and a date string) and carries it between Android
 * components as a Parcelable. The parcel constructor reads the four fields in the same order that
 * writeToParcel writes them: time, value, amount, date. Changing the order on one side only would
 * misread every field after the change.
 */
package com.fenbevia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChartDataModel implements Parcelable {

    // Usually the point's epoch seconds; the weekly pages store the week-of-month number here.
    private long time;
    private double value;
    private long amount;
    // Date.toString() of the point, re-parsed with new Date(String).
    private String date;

    public ChartDataModel() {
    }

    protected ChartDataModel(Parcel in) {
        time = in.readLong();
        value = in.readDouble();
        amount = in.readLong();
        date = in.readString();
    }

    /**
     * Android rebuilds parcelled instances through this field, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ChartDataModel> CREATOR = new Creator<ChartDataModel>() {
        @Override
        public ChartDataModel createFromParcel(Parcel in) {
            return new ChartDataModel(in);
        }

        @Override
        public ChartDataModel[] newArray(int size) {
            return new ChartDataModel[size];
        }
    };

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the four fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeDouble(value);
        dest.writeLong(amount);
        dest.writeString(date);
    }
}
