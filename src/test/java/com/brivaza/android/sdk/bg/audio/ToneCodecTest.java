package com.brivaza.android.sdk.bg.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.dorlavex.guitar.Utils.TunnerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToneCodecTest {
    static final int[] BANDS = { 8929, 7813, 6944, 6250, 5682, 5208, 4808, 4464, 4167, 3676, 3289, 2841, 2500, 2155,
            1838, 1524, 1202, 906, 601 };

    @Test
    public void repeatedNibblesBecomeSixteenAndComeBackWhenEachToneIsHeardTwice() {
        byte[] frame = { 0x33, 0x3a, 0x00, (byte) 0xf3 };
        int[] symbols = NibbleCodec.encodeNibbles(frame);
        assertArrayEquals(new int[] { 17, 3, 16, 3, 10, 0, 16, 15, 3, 18 }, symbols);
        byte[] heard = null;
        for (int symbol : symbols) {
            for (int offset : new int[] { 20, -20 }) {
                byte[] bytes = PitchCollector.collectNote(BANDS[symbol] + offset, null);
                heard = bytes != null ? bytes : heard;
            }
        }
        assertArrayEquals(frame, heard);
    }

    @Test
    public void fullReplyWithAWrongSumIsDropped() {
        TunerFrameSender sender = new TunerFrameSender(new TunnerThread(2));
        byte[] reply = { (byte) 0xa0, 4, 0x20, 1, (byte) 0xa2, (byte) 0xfd, 0 };
        reply[6] = (byte) (0x20 + 1 + 0xa2 + 0xfd);
        sender.msgByte(reply);
        assertArrayEquals(new byte[] { (byte) 0xfd }, sender.receiveFrame(40));
        reply[6]++;
        sender.msgByte(reply);
        assertNull(sender.receiveFrame(40));
    }
}
