/*
 * Reduces a phone number, written with an international prefix, a leading zero or none, to its
 * national digits for one country. parse returns null when no prefix form fits; equality and
 * hashing use country and national number, so different written forms of one number are equal.
 */
package ir.briravik.chat.phone;

public final class PhoneNumber {
    private CountryCode country;
    public String number;

    private PhoneNumber(String number, CountryCode country) {
        this.number = number;
        this.country = country;
    }

    public static PhoneNumber parse(String value, CountryCode countryCode) {
        if (countryCode == null || value == null)
            return null;
        // For IRAN the prefixes are "+98", "0098", "0" and "": "+989121234567", "00989121234567",
        // "09121234567" and "9121234567" all yield "9121234567".
        String[] prefixes = new String[4];
        prefixes[0] = "+" + countryCode.dialingCode;
        prefixes[1] = "00" + countryCode.dialingCode;
        prefixes[2] = "0";
        prefixes[3] = "";
        int count = prefixes.length;
        int index = 0;
        String nationalNumber;
        // The first prefix leaving exactly the national number length of digits wins.
        while (true) {
            if (index >= count) {
                // Reached when no prefix fit; this also clears a candidate whose length matched
                // but which held a non-digit.
                nationalNumber = null;
                break;
            }
            String prefix = prefixes[index];
            if (value.startsWith(prefix) && value.length() == prefix.length() + countryCode.nationalNumberLength) {
                nationalNumber = value.substring(prefix.length());
                if (isDigitsOnly(nationalNumber))
                    break;
            }
            index++;
        }
        if (nationalNumber != null)
            return new PhoneNumber(nationalNumber, countryCode);
        return null;
    }

    private static boolean isDigitsOnly(String value) {
        for (int index = 0; ; index++) {
            if (index < value.length()) {
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
                if (!Character.isDigit(value.charAt(index)))
                    break;
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result;
        int numberHash = 0;
        CountryCode countryCode = this.country;
        if (countryCode == null) {
            result = 0;
        } else {
            result = this.country.hashCode();
        }
        result += 31;
        String str = this.number;
        if (str != null)
            numberHash = this.number.hashCode();
        // Gives (countryHash + 31) * 31 + numberHash; with both fields null this is 31 * 31 = 961.
        // Enum hash codes are identity-based, so results differ between runs.
        return result * 31 + numberHash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        PhoneNumber phoneNumber = (PhoneNumber) other;
        CountryCode countryCode = this.country;
        // Countries compare by reference, which is exact for enum constants.
        if (countryCode != phoneNumber.country)
            return false;
        if (this.number == null)
            return phoneNumber.number == null;
        return this.number.equals(phoneNumber.number);
    }

    @Override
    public final String toString() {
        return this.number;
    }
}
