/*
 * Supported countries, each with ISO codes, a dialing code and a 10-digit national number length;
 * the constructor registers its ISO codes in CountryCodeRegistry, since an enum constructor cannot
 * touch the enum's own non-constant static fields.
 */
package ir.briravik.chat.phone;

public enum CountryCode {
    IRAN(new String[]{
            "IR", "IRN"
    }, "98");

    int nationalNumberLength;
    String dialingCode;

    private String[] isoCodes;

    CountryCode(String[] isoCodes, String dialingCode) {
        this.isoCodes = isoCodes;
        this.dialingCode = dialingCode;
        this.nationalNumberLength = 10;
        int count = isoCodes.length;
        int index = 0;
        while (true) {
            if (index < count) {
                String isoCode = isoCodes[index];
                // A repeated ISO code aborts enum initialization.
                if (CountryCodeRegistry.BY_ISO_CODE.containsKey(isoCode))
                    throw new Error("Duplicate iso code list.");
                CountryCodeRegistry.BY_ISO_CODE.put(isoCode, this);
                index++;
                continue;
            }
            return;
        }
    }
}
