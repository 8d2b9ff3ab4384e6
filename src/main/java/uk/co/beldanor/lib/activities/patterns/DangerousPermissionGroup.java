package uk.co.beldanor.lib.activities.patterns;

/**
 * The permission sets that {@link DexterWrapper} asks for, one per check method.
 */
public enum DangerousPermissionGroup {
    ALL, PHONE, LOCATION, CONTACTS, STORAGE
}
