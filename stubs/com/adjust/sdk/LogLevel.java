// Stand-in for Adjust's LogLevel (the code uses SUPRESS, spelled as the SDK spells it).
package com.adjust.sdk;

public enum LogLevel {
    SUPRESS
}
