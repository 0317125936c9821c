package com.brivevex.com.brivevex.config;

public class SystemConfig {

    // Preference keys
    public static final String BG_PIC = "bg_pic";
    public static final String BG_FONT_COLORS = "bg_font_colors";
    public static final String BG_COLORS = "bg_colors";
    public static final String BG_VERSION_CODE = "bg_version_code";
    public static final String GETBANNER_LIST = "getbanner_list";
    public static final String MUNE_ICON = "mune_icon";
    public static final String IS_SMARK = "is_smark";
    public static final String RECENT_TYPE = "recent_type";

    /** One request code for every screen; results are told apart by their result code. */
    public static final int REQUEST_CODE = 100;

    /** Tab MainActivity shows on resume: 1 home, 2 orders, 3 mine. */
    public static int SHOUYE_STATE_TAB_STYPE = 1;
    public static boolean ISPOSITION = false;
    public static boolean HOME_RECENTLY_USE = false;
}
