// Stand-in for OneSignal 3's in-focus display option (obfuscated com.onesignal.ba). The app sets
// ba.a on the init builder; this stand-in only keeps the choice.
package com.onesignal;

public enum ba {
    a
}
