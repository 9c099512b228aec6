/*
 * Shared preferences name plus header and footer view-type codes.
 */
package com.aw.amirsiddique.recyclerview.util;

public class Constants {
    public static String SHARED_PREF_ID="iinvest";
    public static int HEADER_VIEW=1;
    public static int FOOTER_VIEW=0;
}
