package ir.briravik.chat.phone;

import java.util.HashMap;
import java.util.Map;

/**
 * ISO code to CountryCode map, filled only when CountryCode initializes.
 */
final class CountryCodeRegistry {
    static Map<String, CountryCode> BY_ISO_CODE = new HashMap<>();
}
