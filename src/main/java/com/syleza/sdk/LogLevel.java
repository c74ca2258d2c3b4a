package com.syleza.sdk;

/**
 * Levels for SdkUtils.log; every call in these files uses DEBUG.
 */
public enum LogLevel {
    DEBUG,
    SETTINGS,
    DEVELOPER_ERRORS,
    AIQP
}
