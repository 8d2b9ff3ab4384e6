/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * options the app hands to RegisterCardFragment as its "JudoOptions" argument. */
package com.talrono;

import android.os.Parcel;
import android.os.Parcelable;

public class JudoOptions implements Parcelable {

    private final String judoId;
    private final String currency;
    private final String consumerReference;

    /**
     * @param judoId            the merchant's account id
     * @param currency          the currency code, e.g. "GBP"
     * @param consumerReference the app's own reference for the card holder
     */
    public JudoOptions(String judoId, String currency, String consumerReference) {
        this.judoId = judoId;
        this.currency = currency;
        this.consumerReference = consumerReference;
    }

    protected JudoOptions(Parcel in) {
        judoId = in.readString();
        currency = in.readString();
        consumerReference = in.readString();
    }

    public String getJudoId() {
        return judoId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getConsumerReference() {
        return consumerReference;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(judoId);
        dest.writeString(currency);
        dest.writeString(consumerReference);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JudoOptions> CREATOR = new Creator<JudoOptions>() {
        @Override
        public JudoOptions createFromParcel(Parcel in) {
            return new JudoOptions(in);
        }

        @Override
        public JudoOptions[] newArray(int size) {
            return new JudoOptions[size];
        }
    };

    @Override
    public String toString() {
        return "JudoOptions{judoId=" + judoId + ", currency=" + currency
                + ", consumerReference=" + consumerReference + "}";
    }
}
