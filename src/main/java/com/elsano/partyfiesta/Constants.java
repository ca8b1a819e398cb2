/*
 * Holds app-wide settings in static fields: fixed endpoints and identifiers, plus a mutable TOKEN,
 * LOG tag, notification colour and a Context that other code may assign at runtime.
 */
package com.elsano.partyfiesta;

import android.content.Context;

public class Constants {
    public static final String BASE_URL = "https://app.builder.example/";
    public static final String API_ENDPOINT = "https://api.builder.example/";
    public static String LOG = "APP_BUILDER";
    public static String TOKEN = "";
    public static Context context;
    public static final String COMPANY = "partyfiesta";
    public static final String PROJECT_ID = "your-project-id";
    public static final String NOTIFICATION_TITLE = "Demo Store";
    public static String COLOR_NOTI_CIRCLE = "#1599d6";
    public static final int DELAY_SPLASH = 5;
}
