package com.brivaza.android.sdk.ble.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.brivaza.android.sdk.hs.wifi.Xxtea;

import java.util.Arrays;

import org.junit.Test;

/** The BLE key exchange runs the XXTEA rounds that the WiFi scale's Xxtea.decrypt undoes. */
public class XxteaCipherTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void roundsAreUndoneByTheOtherCopy() {
        byte[] plain = "sixteen byte msg".getBytes();
        byte[] sealed = XxteaCipher.xxteaEncrypt(plain, KEY);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, Xxtea.decrypt(sealed, KEY));
        assertArrayEquals(sealed, Xxtea.encrypt(plain, KEY));
    }

    @Test
    public void blocksUnderTwoWordsStayPlain() {
        byte[] plain = {1, 2, 3, 4};
        assertArrayEquals(plain, XxteaCipher.xxteaEncrypt(plain, KEY));
    }
}
