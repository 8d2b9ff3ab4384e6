/*
 * Keeps the app's bookings, registered cards and saved addresses in one SQLite file, created at
 * version 1 by onCreate and wiped and rebuilt by onUpgrade. Every static method reaches the file
 * through getDatabase, which asks the per-application helper for a writable database. Reads hand
 * back a Booking or Card built from the cursor's current row; those entities read columns by the
 * names declared here, so a renamed column must change in both places. Booking and Card also write
 * through getDatabase, so the column constants are the contract the three classes share.
 */
package uk.co.beldanor.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.db.entities.Card;
import uk.co.beldanor.lib.utils.AmberLog;

/**
 * The app's SQLite database: bookings, registered payment cards and the user's saved addresses.
 * All access goes through the static methods, over one helper for the running application.
 */
public class AmberDataHelper extends SQLiteOpenHelper {

    private static final String TAG = "AmberDataHelper";

    private static final String DATABASE_NAME = "amber.db";
    /**
     * Raising this makes the next open run onUpgrade, which drops all three tables with their
     * rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every table uses this autoincrement key; Booking and Card copy it into their _id and update
     * or delete their own row by it.
     */
    public static final String COLUMN_ID = "_id";

    public static final String TABLE_BOOKINGS = "bookings";
    public static final String BOOKING_REFERENCE = "reference";
    public static final String BOOKING_ADDRESS = "address";
    public static final String BOOKING_POST_CODE = "post_code";
    public static final String BOOKING_CUSTOMER_REFERENCE = "book_customer_reference";
    public static final String BOOKING_FARE_ESTIMATE = "fare_estimate";
    public static final String BOOKING_DESTINATION_ADDRESS = "destination_address";
    public static final String BOOKING_DESTINATION_POSTCODE = "destination_postcode";
    public static final String BOOKING_CAR_REG = "car_reg";
    public static final String BOOKING_TIME = "booking_time";
    public static final String BOOKING_PASSENGERS = "number_of_passengers";
    public static final String BOOKING_PAYMENT_TYPE = "payment_type";
    /**
     * Same column name as CARD_ID, but in the bookings table it holds the paying card's row _id as
     * an INTEGER, not the server's card id.
     */
    public static final String BOOKING_CARD_ID = "card_id";
    public static final String BOOKING_IS_CANCELED = "is_canceled";

    public static final String TABLE_CARDS = "cards";
    public static final String CARD_TYPE = "card_type";
    public static final String CARD_LAST_FOUR = "card_last_four";
    public static final String CARD_TOKEN = "card_token";
    public static final String CARD_END_DATE = "end_date";
    public static final String CARD_NAME = "card_name";
    /**
     * Text id from the server, in the cards table; unrelated to BOOKING_CARD_ID despite the shared
     * name.
     */
    public static final String CARD_ID = "card_id";
    public static final String CARD_EMAIL = "email";
    public static final String CARD_SERVICE_CHARGE_TYPE = "service_charge_type";
    public static final String CARD_SERVICE_CHARGE = "service_charge";

    public static final String TABLE_LOCATIONS = "locations";
    public static final String LOCATION_ADDRESS = "address";
    public static final String LOCATION_POST_CODE = "post_code";
    public static final String LOCATION_LAT = "lat";
    public static final String LOCATION_LNG = "lng";

    /**
     * Built lazily by getInstance and replaced whenever the application instance changes.
     */
    private static AmberDataHelper sInstance;
    /**
     * The application object sInstance was built for, compared by reference to detect a new
     * application instance.
     */
    private static Context sContext;

    private AmberDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper of the running application; a new application instance gets a new helper.
     */
    private static synchronized AmberDataHelper getInstance() {
        // Synchronized so two threads can't build two helpers for the same application.
        if (sInstance == null || sContext != AmberApp.getInstance()) {
            sContext = AmberApp.getInstance();
            sInstance = new AmberDataHelper(sContext);
        }
        return sInstance;
    }

    /**
     * Every static method calls this instead of keeping a database, so it always follows the
     * current helper; the first call creates the file and runs onCreate.
     */
    public static SQLiteDatabase getDatabase() {
        return getInstance().getWritableDatabase();
    }

    /**
     * The -1 defaults of payment_type and card_id match Booking's "none" values, so an insert that
     * omits them reads back the same as a new Booking().
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Text columns default to "" so the entities never read null from a row that left them out.
        db.execSQL("CREATE TABLE " + TABLE_BOOKINGS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BOOKING_REFERENCE + " TEXT DEFAULT '', "
                + BOOKING_ADDRESS + " TEXT DEFAULT '', "
                + BOOKING_POST_CODE + " TEXT DEFAULT '', "
                + BOOKING_CUSTOMER_REFERENCE + " TEXT DEFAULT '', "
                + BOOKING_FARE_ESTIMATE + " TEXT DEFAULT '', "
                + BOOKING_DESTINATION_ADDRESS + " TEXT DEFAULT '', "
                + BOOKING_DESTINATION_POSTCODE + " TEXT DEFAULT '', "
                + BOOKING_CAR_REG + " TEXT DEFAULT '', "
                + BOOKING_TIME + " INTEGER DEFAULT 0, "
                + BOOKING_PASSENGERS + " INTEGER DEFAULT 0, "
                + BOOKING_PAYMENT_TYPE + " INTEGER DEFAULT -1, "
                + BOOKING_CARD_ID + " INTEGER DEFAULT -1, "
                + BOOKING_IS_CANCELED + " INTEGER DEFAULT 0)");

        // card_type defaults to 0, which Card treats as the unknown type; service charge fields
        // stay text as received.
        db.execSQL("CREATE TABLE " + TABLE_CARDS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CARD_TYPE + " INTEGER DEFAULT 0, "
                + CARD_LAST_FOUR + " TEXT DEFAULT '', "
                + CARD_TOKEN + " TEXT DEFAULT '', "
                + CARD_END_DATE + " TEXT DEFAULT '', "
                + CARD_NAME + " TEXT DEFAULT '', "
                + CARD_ID + " TEXT DEFAULT '', "
                + CARD_EMAIL + " TEXT DEFAULT '', "
                + CARD_SERVICE_CHARGE_TYPE + " TEXT DEFAULT '', "
                + CARD_SERVICE_CHARGE + " TEXT DEFAULT '')");

        // lat and lng have no default, so a row inserted without them holds NULL.
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LOCATION_ADDRESS + " TEXT DEFAULT '', "
                + LOCATION_POST_CODE + " TEXT DEFAULT '', "
                + LOCATION_LAT + " REAL, "
                + LOCATION_LNG + " REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Order of the drops doesn't matter: no table references another by a key constraint.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
        onCreate(db);
    }

    /**
     * Drops bookings whose booking time is more than a day in the past.
     */
    public static void tryCleanDB() {
        // With now at 1,000,000,000,000 ms the limit is 999,913,600,000; a booking_time of 0,
        // meaning no set time, is always below it, so such bookings are removed too.
        long limit = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        int deleted = getDatabase().delete(TABLE_BOOKINGS, BOOKING_TIME + " < ?",
                new String[]{String.valueOf(limit)});
        // delete returns the number of rows matched, 0 when nothing was old enough.
        AmberLog.d(TAG, "Old bookings removed: " + deleted);
    }

    /**
     * Changes only the row; a Booking already loaded keeps its isCanceled value. An id with no row
     * updates nothing without error.
     */
    public static void markBookingCanceled(long id) {
        ContentValues values = new ContentValues();
        values.put(BOOKING_IS_CANCELED, 1);
        getDatabase().update(TABLE_BOOKINGS, values, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The most recently stored booking that is not canceled, or null when there is none.
     */
    public static Booking getLatestActiveBooking() {
        Booking booking = null;
        // "Latest" means the highest _id, the last inserted, not the latest booking_time; rows 3
        // and 7 both active give row 7.
        Cursor cursor = getDatabase().query(TABLE_BOOKINGS, null, BOOKING_IS_CANCELED + " = ?",
                new String[]{"0"}, null, null, COLUMN_ID + " DESC", "1");
        if (cursor.moveToFirst()) {
            booking = new Booking(cursor);
        }
        // Closed before returning because Booking has already copied every column.
        cursor.close();
        return booking;
    }

    /**
     * Replaces the saved addresses with those the server sent.
     */
    public static void updateLocationsFromJson(JSONArray locations) throws JSONException {
        SQLiteDatabase db = getDatabase();
        // The delete and all inserts succeed or fail together, so a failure leaves the previous
        // addresses in place.
        db.beginTransaction();
        try {
            db.delete(TABLE_LOCATIONS, null, null);
            for (int i = 0; i < locations.length(); i++) {
                // Throws JSONException if an element isn't an object; the transaction then ends
                // unmarked and rolls back.
                JSONObject location = locations.getJSONObject(i);
                ContentValues values = new ContentValues();
                // optString gives "" for a missing key, so a partial object still makes a row.
                values.put(LOCATION_ADDRESS, location.optString("address"));
                values.put(LOCATION_POST_CODE, location.optString("postCode"));
                values.put(LOCATION_LAT, location.optDouble("lat"));
                values.put(LOCATION_LNG, location.optDouble("lng"));
                db.insert(TABLE_LOCATIONS, null, values);
            }
            // Without this, endTransaction rolls everything back, including the delete.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored card, oldest first, with _id for a CursorAdapter. The caller closes it.
     */
    public static Cursor getCards() {
        // Ascending _id puts cards in the order they were inserted.
        return getDatabase().query(TABLE_CARDS, null, null, null, null, null, COLUMN_ID);
    }

    /**
     * The card of that row, or null when there is none.
     */
    public static Card getCardFromDataBase(long id) {
        Card card = null;
        Cursor cursor = getDatabase().query(TABLE_CARDS, null, COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // moveToFirst is false for an unknown id, leaving card null.
        if (cursor.moveToFirst()) {
            card = new Card(cursor);
        }
        cursor.close();
        return card;
    }

    /**
     * Stores the card and sets its _id to the new row's.
     */
    public static void insertNewCard(Card card) {
        // Fields are put as they are; a null String stores SQL NULL, which the column's '' default
        // does not replace.
        ContentValues values = new ContentValues();
        values.put(CARD_TYPE, card.cardType);
        values.put(CARD_LAST_FOUR, card.cardLastfour);
        values.put(CARD_TOKEN, card.cardToken);
        values.put(CARD_END_DATE, card.endDate);
        values.put(CARD_NAME, card.cardName);
        values.put(CARD_ID, card.cardId);
        values.put(CARD_EMAIL, card.email);
        values.put(CARD_SERVICE_CHARGE_TYPE, card.serviceChargeType);
        values.put(CARD_SERVICE_CHARGE, card.serviceCharge);
        // insert returns -1 on failure, so _id becomes -1 and later row lookups by it find
        // nothing.
        card._id = getDatabase().insert(TABLE_CARDS, null, values);
    }
}
