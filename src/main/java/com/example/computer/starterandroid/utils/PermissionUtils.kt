/*
 * Collects Android permission and permission-group names as string constants in a companion
 * object, plus a callback interface for reporting how a permission request ended. The strings
 * equal the names the platform uses, so they can be passed wherever a permission name is expected,
 * such as a runtime request array.
 */
package com.example.computer.starterandroid.utils

class PermissionUtils {
    companion object {
        /**
         * Declared as plain val, not const val, so each is read through the companion's getter
         * rather than inlined at compile time.
         */
        val Manifest_BODY_SENSORS = "android.permission.BODY_SENSORS"
        val Manifest_READ_CALENDAR = "android.permission.READ_CALENDAR"
        val Manifest_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"
        val Manifest_READ_CONTACTS = "android.permission.READ_CONTACTS"
        val Manifest_WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"
        val Manifest_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS"
        val Manifest_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
        val Manifest_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
        val Manifest_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        val Manifest_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        val Manifest_RECORD_AUDIO = "android.permission.RECORD_AUDIO"
        val Manifest_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"
        val Manifest_CALL_PHONE = "android.permission.CALL_PHONE"
        val Manifest_READ_CALL_LOG = "android.permission.READ_CALL_LOG"
        val Manifest_WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG"
        /**
         * Unlike the others this one sits under the com.android.voicemail prefix, so it must be
         * used exactly as written.
         */
        val Manifest_ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL"
        val Manifest_USE_SIP = "android.permission.USE_SIP"
        val Manifest_PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS"
        val Manifest_CAMERA = "android.permission.CAMERA"
        val Manifest_SEND_SMS = "android.permission.SEND_SMS"
        val Manifest_RECEIVE_SMS = "android.permission.RECEIVE_SMS"
        val Manifest_READ_SMS = "android.permission.READ_SMS"
        val Manifest_RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH"
        val Manifest_RECEIVE_MMS = "android.permission.RECEIVE_MMS"
        /**
         * From here on the values name permission groups, not single permissions; a grant check or
         * request needs the individual permission names above.
         */
        val Manifest_GROUP_CALENDAR = "android.permission-group.CALENDAR"
        val Manifest_GROUP_CAMERA = "android.permission-group.CAMERA"
        val Manifest_GROUP_CONTACTS = "android.permission-group.CONTACTS"
        val Manifest_GROUP_LOCATION = "android.permission-group.LOCATION"
        val Manifest_GROUP_MICROPHONE = "android.permission-group.MICROPHONE"
        val Manifest_GROUP_PHONE = "android.permission-group.PHONE"
        val Manifest_GROUP_SENSORS = "android.permission-group.SENSORS"
        val Manifest_GROUP_SMS = "android.permission-group.SMS"
        val Manifest_GROUP_STORAGE = "android.permission-group.STORAGE"
    }

    /**
     * Covers three outcomes: granted, denied this time, and denied for good, the last reported
     * through permissionForeverDienid.
     */
    interface PermissionResult {
        fun permissionGranted()

        fun permissionDenied()

        fun permissionForeverDienid()
    }
}
