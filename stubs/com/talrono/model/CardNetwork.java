/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * card networks, numbered as the SDK numbers a CardToken's type, and how a number's first digits
 * tell its network. */
package com.talrono.model;

public final class CardNetwork {

    public static final int UNKNOWN = 0;
    public static final int VISA = 1;
    public static final int MASTERCARD = 2;
    public static final int AMEX = 8;
    public static final int MAESTRO = 10;

    private CardNetwork() {
    }

    /** The network of a card number (digits only) from its first digits. */
    public static int fromNumber(String digits) {
        if (digits == null || digits.length() < 2) {
            return digits != null && digits.startsWith("4") ? VISA : UNKNOWN;
        }
        int two = Integer.parseInt(digits.substring(0, 2));
        if (digits.charAt(0) == '4') {
            return VISA;
        }
        if (two == 34 || two == 37) {
            return AMEX;
        }
        if (two >= 51 && two <= 55) {
            return MASTERCARD;
        }
        if (digits.length() >= 4) {
            int four = Integer.parseInt(digits.substring(0, 4));
            if (four >= 2221 && four <= 2720) {
                return MASTERCARD;
            }
        }
        if (two == 50 || (two >= 56 && two <= 69)) {
            return MAESTRO;
        }
        return UNKNOWN;
    }

    /** The length of a complete number of the network: 15 for American Express, else 16. */
    public static int numberLength(int network) {
        return network == AMEX ? 15 : 16;
    }
}
