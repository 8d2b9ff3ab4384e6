/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * card holder as the SDK knows them, returned in a Receipt. */
package com.talrono.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Consumer implements Parcelable {

    private final String consumerToken;
    private final String yourConsumerReference;

    /**
     * @param consumerToken         the SDK's token for this consumer
     * @param yourConsumerReference the app's own reference for them, from JudoOptions
     */
    public Consumer(String consumerToken, String yourConsumerReference) {
        this.consumerToken = consumerToken;
        this.yourConsumerReference = yourConsumerReference;
    }

    protected Consumer(Parcel in) {
        consumerToken = in.readString();
        yourConsumerReference = in.readString();
    }

    public String getConsumerToken() {
        return consumerToken;
    }

    public String getYourConsumerReference() {
        return yourConsumerReference;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consumerToken);
        dest.writeString(yourConsumerReference);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Consumer> CREATOR = new Creator<Consumer>() {
        @Override
        public Consumer createFromParcel(Parcel in) {
            return new Consumer(in);
        }

        @Override
        public Consumer[] newArray(int size) {
            return new Consumer[size];
        }
    };

    /** The token itself is left out. */
    @Override
    public String toString() {
        return "Consumer{yourConsumerReference=" + yourConsumerReference + "}";
    }
}
