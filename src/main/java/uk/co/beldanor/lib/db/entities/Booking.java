package uk.co.beldanor.lib.db.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;

/**
 * A taxi booking as stored in the bookings table.
 */
public class Booking implements Parcelable {

    public long _id;
    /** The booking's reference on the dispatch server. */
    public String reference = "";
    public String address = "";
    public String postCode = "";
    public String bookCustomerReference = "";
    public String fareEstimate = "";
    public String destinationAddress = "";
    public String destinationPostcode = "";
    /** The registration of the assigned car, "" until one is assigned. */
    public String carReg = "";
    /** Milliseconds; 0 when the booking has no set time. */
    public long bookingTime;
    public int numberOfPassengers;
    /** -1 when the booking is not paid by a stored card. */
    public int paymentType = -1;
    /** The _id of the paying card's row, -1 for none. */
    public long cardId = -1;
    public boolean isCanceled;

    public Booking() {
    }

    /**
     * Reads the cursor's current row of the bookings table.
     */
    public Booking(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(AmberDataHelper.COLUMN_ID));
        reference = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_REFERENCE));
        address = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_ADDRESS));
        postCode = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_POST_CODE));
        bookCustomerReference = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_CUSTOMER_REFERENCE));
        fareEstimate = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_FARE_ESTIMATE));
        destinationAddress = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_DESTINATION_ADDRESS));
        destinationPostcode = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_DESTINATION_POSTCODE));
        carReg = cursor.getString(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_CAR_REG));
        bookingTime = cursor.getLong(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_TIME));
        numberOfPassengers = cursor.getInt(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_PASSENGERS));
        paymentType = cursor.getInt(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_PAYMENT_TYPE));
        cardId = cursor.getLong(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_CARD_ID));
        isCanceled = cursor.getInt(cursor.getColumnIndexOrThrow(AmberDataHelper.BOOKING_IS_CANCELED)) != 0;
    }

    protected Booking(Parcel in) {
        _id = in.readLong();
        reference = in.readString();
        address = in.readString();
        postCode = in.readString();
        bookCustomerReference = in.readString();
        fareEstimate = in.readString();
        destinationAddress = in.readString();
        destinationPostcode = in.readString();
        carReg = in.readString();
        bookingTime = in.readLong();
        numberOfPassengers = in.readInt();
        paymentType = in.readInt();
        cardId = in.readLong();
        isCanceled = in.readInt() != 0;
    }

    public String getPassengers() {
        return String.valueOf(numberOfPassengers);
    }

    public boolean isCarRegExist() {
        return !TextUtils.isEmpty(carReg);
    }

    /**
     * Keeps the registration of the assigned car, here and in the booking's row.
     */
    public void updateCarReg(String carReg) {
        this.carReg = carReg;
        ContentValues values = new ContentValues();
        values.put(AmberDataHelper.BOOKING_CAR_REG, carReg);
        AmberDataHelper.getDatabase().update(AmberDataHelper.TABLE_BOOKINGS, values, AmberDataHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(_id)});
    }

    /**
     * The car's registration, or a note that no car is dispatched yet.
     */
    public String getCarRegPlateLabel() {
        return isCarRegExist() ? carReg : AmberApp.getInstance().getString(R.string.lb_car_not_dispatched);
    }

    /**
     * A booking can be canceled until it is canceled or a car is assigned to it.
     */
    public boolean isCancelAllowed() {
        return !isCanceled && !isCarRegExist();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(reference);
        dest.writeString(address);
        dest.writeString(postCode);
        dest.writeString(bookCustomerReference);
        dest.writeString(fareEstimate);
        dest.writeString(destinationAddress);
        dest.writeString(destinationPostcode);
        dest.writeString(carReg);
        dest.writeLong(bookingTime);
        dest.writeInt(numberOfPassengers);
        dest.writeInt(paymentType);
        dest.writeLong(cardId);
        dest.writeInt(isCanceled ? 1 : 0);
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
