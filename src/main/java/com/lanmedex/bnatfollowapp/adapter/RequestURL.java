/*
 * Holds the server base addresses and the endpoint and upload-folder URLs built from them as
 * public static strings. Each endpoint is joined to FOLLOW_APP once, when the class is
 * initialized, so assigning FOLLOW_APP later does not change them. ProcessFiles puts the session's
 * section value before a photo folder and adds the image name after it.
 */
package com.lanmedex.bnatfollowapp.adapter;

public final class RequestURL {

    // The JVM system property followapp.url, when set, points the app at another server.
    public static String FOLLOW_APP = System.getProperty("followapp.url", "https://followapp.school.example/");
    public static String COM_LINK = "https://www.vendor.example/";
    public static String bnatfollowapp = "";

    public static String GET_REQ = FOLLOW_APP + "API/GetRequest.php";

    public static String LOG_IN = FOLLOW_APP + "API/Login.php";
    public static String SET_REG_ID = FOLLOW_APP + "API/SetRegID.php";
    public static String VOTING = FOLLOW_APP + "API/Voting.php";
    public static String CHAT = FOLLOW_APP + "API/Chat.php";
    public static String SEEN = FOLLOW_APP + "API/Seen.php";

    // Link Photo
    public static String PHOTO_IMG_MASSAGE = FOLLOW_APP + "Uploads/Private_MSG/";
    public static String PHOTO_IMG_ADVICE = FOLLOW_APP + "Uploads/Advice/";
    public static String PHOTO_IMG_NEWS = FOLLOW_APP + "Uploads/News/";
    public static String PHOTO_IMG_NOTE = FOLLOW_APP + "Uploads/Note/";
}
