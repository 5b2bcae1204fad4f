/*
 * Shared constants for the app: the preferences file name, response and preference keys, a server
 * base address with relative endpoint paths, absolute web pages, photo-picking labels and intent
 * extra keys. The relative endpoint paths have no leading slash, so they join cleanly after
 * URL_API, which ends in one.
 */
package com.fenbevia.utill;

public class GlobalConstants {


    public static final String PREF_NAME = "userdata";
    public static final String STATUS = "status";
    public static final String MESSAGE = "message";
    public static final String TOKEN = "token";



    public static final String ROOT_URL = "https://api.vendor.example:8090/";
    /**
     * Derived from ROOT_URL, so changing the host or port there moves every relative endpoint with
     * it.
     */
    public static final String URL_API =  ROOT_URL + "api/";
    public static final String LOGIN =   "get_token/";
    /**
     * Paths ending in '?' expect a query string appended directly after them, such as key=value
     * pairs joined by '&'.
     */
    public static final String BILLING =   "billing/?";
    public static final String REPORT =   "report/?";
    public static final String MEMBER_SETTINGS =   "member_settings/";
    public static final String ISSUES =   "issues/";
    public static final String SYNC_MATADATA =   "metadatasync/";
    public static final String TIME_SERIES =   "timeseries/S/?";
    public static final String SOLAR_CALCULATE =   "solar_calculation/";
    public static final String NOTIFICATION =  "notifications/";
    public static final String SENSORE_DATA =  "sensor/";
    public static final String UPDATE_MEMBER =  "member/";
    public static final String REG_MEMBER =  "member/register/";
    public static final String RECOVER_PASSWORD =  "member/recover/";
    /**
     * Unlike the relative paths, this is a complete address and is not combined with ROOT_URL.
     */
    public static final String URL = "https://admin.vendor.example:8090/api/timeseries/L/?";
    public static final String BILL_URL = "http://utility.example/en/pay-bill/";
    public static final String ISSUE_URL = "http://www.grievance.example/index.php";
    /**
     * Request code for matching an activity result; it must differ from any other request code the
     * same caller uses.
     */
    public static final int  REQUEST_CODE_UPDATE_PIC = 0x1;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public interface PicModes {
        String CAMERA = "Take Photo";
        String GALLERY = "Choose from Gallery";
    }

    public interface IntentExtras {
        // Camera picture extras
        String IMAGE_PATH = "image-path";
        String ACTION_CAMERA = "action-camera";
        String ACTION_GALLERY = "action-gallery";
    }

    public static final String LOCATION_ID =  "114";
}
