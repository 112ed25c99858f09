package com.brivaza.android.sdk.bg.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QrCodeParserTest {

    @Test
    public void readsUppercaseHexOnly() {
        assertArrayEquals(new byte[] { 0x0a, (byte) 0xf1 }, QrCodeParser.parse("0AF1"));
        assertNull(QrCodeParser.parse("0af1"));
        assertNull(QrCodeParser.parse("0AF"));
        assertNull(QrCodeParser.parse("0AG1"));
    }

    @Test
    public void codeBlockChecksumStartsAtFFFFAndShiftsRight() {
        assertEquals(0xffff, new ChecksumCalculator(new int[0]).compute());
        assertEquals(0x127b, new ChecksumCalculator(new int[] { 0x00 }).compute());
    }
}
