/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * registered card as the SDK returns it in a Receipt. Only the members the app calls are here. */
package com.talrono.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardToken implements Parcelable {

    private final String lastFour;
    private final String endDate;
    private final String token;
    private final int type;

    /**
     * @param lastFour the last four digits of the card number
     * @param endDate  the expiry date as typed, "MM/YY"
     * @param token    the token that stands for the card in later payments
     * @param type     its network, one of the CardNetwork numbers
     */
    public CardToken(String lastFour, String endDate, String token, int type) {
        this.lastFour = lastFour;
        this.endDate = endDate;
        this.token = token;
        this.type = type;
    }

    protected CardToken(Parcel in) {
        lastFour = in.readString();
        endDate = in.readString();
        token = in.readString();
        type = in.readInt();
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastFour);
        dest.writeString(endDate);
        dest.writeString(token);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardToken> CREATOR = new Creator<CardToken>() {
        @Override
        public CardToken createFromParcel(Parcel in) {
            return new CardToken(in);
        }

        @Override
        public CardToken[] newArray(int size) {
            return new CardToken[size];
        }
    };

    /** The token itself is left out. */
    @Override
    public String toString() {
        return "CardToken{lastFour=" + lastFour + ", endDate=" + endDate + ", type=" + type + "}";
    }
}
