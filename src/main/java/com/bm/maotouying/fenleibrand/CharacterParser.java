/*
 * Rewrites a string one character at a time. A character whose two-byte GBK code falls inside one
 * of the table's ranges is replaced by the lowercase letter for that range; every other character
 * is kept unchanged.
 */
package com.bm.maotouying.fenleibrand;

import java.nio.charset.Charset;

public class CharacterParser {
    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * Holds one letter per range, 23 letters against 24 CODES entries, so CODES[i + 1] stays in
     * bounds.
     */
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (char c : chs.toCharArray()) {
            byte[] b = String.valueOf(c).getBytes(Charset.forName("GBK"));
            // A character that does not encode to exactly two bytes gets code 0. That is below the
            // first entry, so it is appended unchanged.
            int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
            char l = c;
            for (int i = 0; i < LETTERS.length(); i++) {
                // Ranges are half-open, from CODES[i] inclusive to CODES[i + 1] exclusive. The
                // entries rise strictly, so at most one range matches, and a code at or above the
                // last entry keeps its original character.
                if (code >= CODES[i] && code < CODES[i + 1]) {
                    l = LETTERS.charAt(i);
                }
            }
            sb.append(l);
        }
        return sb.toString();
    }
}
