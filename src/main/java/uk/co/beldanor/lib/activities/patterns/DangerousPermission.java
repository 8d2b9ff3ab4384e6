/*
 * Maps each runtime permission the app requests to the platform's permission string, the name
 * Android uses when asking for it.
 */
package uk.co.beldanor.lib.activities.patterns;

/**
 * The runtime permissions the app asks for, each with its platform name.
 */
public enum DangerousPermission {
    GET_ACCOUNTS(android.Manifest.permission.GET_ACCOUNTS),
    ACCESS_COARSE_LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION),
    ACCESS_FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION),
    CALL_PHONE(android.Manifest.permission.CALL_PHONE),
    READ_PHONE_STATE(android.Manifest.permission.READ_PHONE_STATE),
    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String mValue;

    DangerousPermission(String value) {
        mValue = value;
    }

    /**
     * Returns that string, e.g. android.permission.CALL_PHONE for CALL_PHONE.
     */
    public String getValue() {
        return mValue;
    }
}
