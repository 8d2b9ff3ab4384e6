/*
 * Mirrors one row of the cards table, built either from a cursor positioned on that row or from a
 * Parcel written by writeToParcel, and passed between screens as a Parcelable. The same object
 * supplies the parameter maps for three server calls: card type details, card registration and
 * card deletion, each starting from the uuid and taxi company id in the app settings. Local
 * storage and server calls are separate steps: insertNewCard stores it and sets _id, delete
 * removes only the local row by that _id, and prepareDeleteParams carries the server's cardId.
 */
package uk.co.beldanor.lib.db.entities;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;

/**
 * A payment card registered with the card service and stored in the cards table.
 */
public class Card implements Parcelable {

    /**
     * Type codes shared with cardType; any value other than the three below, 0 included, shows the
     * unknown image.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_VISA = 1;
    private static final int TYPE_MASTERCARD = 2;
    private static final int TYPE_AMEX = 8;

    /**
     * 0 until insertNewCard sets it from the new row, so delete on an unsaved card matches no row.
     */
    public long _id;
    /**
     * Stored as an INTEGER and sent to the server as its decimal string, e.g. 2 as "2".
     */
    public int cardType;
    public String cardLastfour = "";
    public String cardToken = "";
    /** Expiry date as "MM/YY". */
    public String endDate = "";
    public String cardName = "";
    /** The card's id on the server. */
    public String cardId = "";
    public String email = "";
    public String serviceChargeType = "";
    public String serviceCharge = "";

    public Card() {
    }

    /**
     * Reads the cursor's current row of the cards table.
     */
    public Card(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the query left a column out;
        // getCards and getCardFromDataBase select all columns.
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(AmberDataHelper.COLUMN_ID));
        cardType = cursor.getInt(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_TYPE));
        cardLastfour = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_LAST_FOUR));
        cardToken = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_TOKEN));
        endDate = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_END_DATE));
        cardName = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_NAME));
        cardId = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_ID));
        email = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_EMAIL));
        serviceChargeType = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_SERVICE_CHARGE_TYPE));
        serviceCharge = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.CARD_SERVICE_CHARGE));
    }

    /**
     * Must read in exactly the order writeToParcel writes, or fields shift into each other.
     */
    protected Card(Parcel in) {
        _id = in.readLong();
        cardType = in.readInt();
        cardLastfour = in.readString();
        cardToken = in.readString();
        endDate = in.readString();
        cardName = in.readString();
        cardId = in.readString();
        email = in.readString();
        serviceChargeType = in.readString();
        serviceCharge = in.readString();
    }

    /**
     * The month of endDate, e.g. "04" of "04/27".
     */
    public String getMonth() {
        // Needs endDate to have at least two characters; the default "" throws
        // StringIndexOutOfBoundsException.
        return endDate.substring(0, 2);
    }

    /**
     * The year of endDate, e.g. "27" of "04/27".
     */
    public String getYear() {
        // Takes the last two characters whatever comes before, so "04/2027" also gives "27".
        return endDate.substring(endDate.length() - 2);
    }

    /**
     * The image of the card's type.
     */
    public int getTypeCompletion() {
        switch (cardType) {
            case TYPE_VISA:
                return R.drawable.ic_card_visa;
            case TYPE_MASTERCARD:
                return R.drawable.ic_card_mastercard;
            case TYPE_AMEX:
                return R.drawable.ic_card_amex;
            default:
                return R.drawable.ic_card_unknown;
        }
    }

    /**
     * Removes this card's row from the database.
     */
    public void delete() {
        // Only the local row goes; removing the card on the server is a separate call with
        // prepareDeleteParams.
        AmberDataHelper.getDatabase().delete(AmberDataHelper.TABLE_CARDS, AmberDataHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(_id)});
    }

    private HashMap<String, String> prepareBaseParams() {
        // A new map on each call, so each request may add its own keys without affecting the
        // others.
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", AmberApp.getSettings().obtainUuid());
        params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
        return params;
    }

    /**
     * Params of cardtypeinfov1, which answers the service charge of this card type.
     */
    public HashMap<String, String> prepareDetailsParams() {
        HashMap<String, String> params = prepareBaseParams();
        params.put("cardType", String.valueOf(cardType));
        return params;
    }

    /**
     * Params of registercardv1, which registers this card for the consumer.
     */
    public HashMap<String, String> preparePostParams(String consumerToken) {
        // consumerToken comes from the caller; the rest are this card's fields, cardType as its
        // decimal string.
        HashMap<String, String> params = prepareBaseParams();
        params.put("cardToken", cardToken);
        params.put("consumerToken", consumerToken);
        params.put("lastFour", cardLastfour);
        params.put("endDate", endDate);
        params.put("cardType", String.valueOf(cardType));
        params.put("cardName", cardName);
        params.put("email", email);
        return params;
    }

    /**
     * Params of deletecardv1, which removes this card on the server.
     */
    public HashMap<String, String> prepareDeleteParams() {
        HashMap<String, String> params = prepareBaseParams();
        // Uses the server's cardId, not the local _id.
        params.put("cardId", cardId);
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeLong(_id);
        dest.writeInt(cardType);
        dest.writeString(cardLastfour);
        dest.writeString(cardToken);
        dest.writeString(endDate);
        dest.writeString(cardName);
        dest.writeString(cardId);
        dest.writeString(email);
        dest.writeString(serviceChargeType);
        dest.writeString(serviceCharge);
    }

    /**
     * Parcelable requires this static field to rebuild Cards from a Parcel.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
