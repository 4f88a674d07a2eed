package com.sec.android.app.twlauncher;

/**
 * Switches of the launcher, each read from the system property "launcher.<key>"; an unset key
 * gives its default.
 */
class LauncherConfig {
    private static final String PAGE_INDICATOR_SHOW_HIDE = "page_indicator_show_hide";

    static boolean pageIndicatorShowHideEnabled() {
        return getBoolean(PAGE_INDICATOR_SHOW_HIDE, false);
    }

    static boolean getBoolean(String key, boolean defValue) {
        String value = System.getProperty("launcher." + key);
        // Boolean.parseBoolean gives true only for "true", in any case; any other set value reads
        // as false.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }
}
