package uk.co.beldanor.lib.activities.patterns;

/**
 * Result of a single permission request made through {@link DexterWrapper}.
 */
public interface DexterCallback {

    void onPermissionSuccess();

    void onPermissionDenied();
}
