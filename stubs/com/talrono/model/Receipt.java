/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): what
 * the SDK hands back after a card is registered. Only the members the app calls are here. */
package com.talrono.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Receipt implements Parcelable {

    private final String receiptId;
    private final String judoId;
    private final String result;
    private final String message;
    private final CardToken cardDetails;
    private final Consumer consumer;

    public Receipt(String receiptId, String judoId, String result, String message,
                   CardToken cardDetails, Consumer consumer) {
        this.receiptId = receiptId;
        this.judoId = judoId;
        this.result = result;
        this.message = message;
        this.cardDetails = cardDetails;
        this.consumer = consumer;
    }

    protected Receipt(Parcel in) {
        receiptId = in.readString();
        judoId = in.readString();
        result = in.readString();
        message = in.readString();
        cardDetails = in.readParcelable(CardToken.class.getClassLoader());
        consumer = in.readParcelable(Consumer.class.getClassLoader());
    }

    public String getMessage() {
        return message;
    }

    public CardToken getCardDetails() {
        return cardDetails;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiptId);
        dest.writeString(judoId);
        dest.writeString(result);
        dest.writeString(message);
        dest.writeParcelable(cardDetails, flags);
        dest.writeParcelable(consumer, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    @Override
    public String toString() {
        return "Receipt{receiptId=" + receiptId + ", judoId=" + judoId + ", result=" + result
                + ", message=" + message + ", cardDetails=" + cardDetails + ", consumer=" + consumer + "}";
    }
}
