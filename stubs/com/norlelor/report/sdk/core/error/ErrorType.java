// Stand-in for the TV host app's error report types.
package com.norlelor.report.sdk.core.error;

public enum ErrorType {
    PUSHSCREEN_SERVICE_START
}
