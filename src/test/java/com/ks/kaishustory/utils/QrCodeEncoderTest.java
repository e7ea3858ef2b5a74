package com.ks.kaishustory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The QR code of the baby achievement card: the modules must be those of the standard, so that
 * any scanner reads it.
 */
public class QrCodeEncoderTest {

    /** "kaishu 42", byte mode, level M, mask 2, as a reference encoder draws it (version 1). */
    private static final String[] KAISHU_42_MASK_2 = {
            "111111100110101111111",
            "100000100100001000001",
            "101110101010001011101",
            "101110101001101011101",
            "101110101110101011101",
            "100000101011001000001",
            "111111101010101111111",
            "000000001110000000000",
            "101111100001001111100",
            "111110011001110010101",
            "010000101010100101110",
            "101111000101100101111",
            "101011110110111100001",
            "000000001110100110001",
            "111111100111001101110",
            "100000101110000001110",
            "101110101001000001001",
            "101110101001111010100",
            "101110101110101001000",
            "100000100001111101100",
            "111111101100100110010",
    };

    /**
     * Compared row by row so a mismatch names the row. Version 1 has 17 + 4 = 21 modules a side.
     */
    @Test
    public void modulesMatchTheStandard() {
        // Fixes mask 2 so the output can match the reference drawn with that mask.
        boolean[][] m = QrCodeEncoder.encode("kaishu 42", 2);
        assertEquals(KAISHU_42_MASK_2.length, m.length);
        for (int y = 0; y < m.length; y++) {
            StringBuilder row = new StringBuilder();
            for (boolean dark : m[y]) {
                row.append(dark ? '1' : '0');
            }
            assertEquals("row " + y, KAISHU_42_MASK_2[y], row.toString());
        }
    }

    @Test
    public void versionGrowsWithTheTextAndStopsAtTen() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append('x');
        }
        // 100 bytes need version 6 at level M (17 + 4 * 6 modules a side); 214 bytes pass version 10
        assertEquals(41, QrCodeEncoder.encode(text.toString()).length);
        // 100 + 114 = 214 bytes, past version 10, where encode gives null rather than a larger
        // code.
        for (int i = 0; i < 114; i++) {
            text.append('x');
        }
        assertNull(QrCodeEncoder.encode(text.toString()));
    }
}
