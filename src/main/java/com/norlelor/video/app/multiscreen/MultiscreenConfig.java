/*
 * Holds mutable static multiscreen settings that MultiscreenPreference.readAll overwrites at
 * startup, plus error-code strings; DLNA_LOG_DEBUG stays false until that read.
 */
package com.norlelor.video.app.multiscreen;

public class MultiscreenConfig {

    public static boolean DLNA_SUPPORT = true;
    public static String DLNA_INIT_CONFIG = "dlna_init_config";
    public static boolean DLNA_LOG_DEBUG;

    public static String ERROR_CODE_DATA_EMPTY = "E001";
    public static String ERROR_CODE_DATA_TYPE_UNKNOW = "E002";
    public static String ERROR_CODE_DATA_PARSE_ERROR = "E003";
    public static String ERROR_CODE_MM_ERROR = "E101";
    public static String ERROR_CODE_UNKNOW_ERROR = "E102";
}
