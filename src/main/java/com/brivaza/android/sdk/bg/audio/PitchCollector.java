package com.brivaza.android.sdk.bg.audio;

import com.dorlavex.guitar.Utils.TunnerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared static state that rebuilds one received frame from detected tones between the 906 start
 * band and the 601 end band.
 */
public final class PitchCollector {
    public static byte[] result;
    public static int[] frequencies = new int[100];
    public static int count = 0;
    static List samples = new ArrayList();
    static int lastFrequency = 0;

    /**
     * Snaps a detected frequency to the band of its range. Below 500 or from 10000 up it gives
     * band 0, which frequencyToIndex reads as nibble 0.
     */
    public static byte[] collectNote(double frequency, byte[] sample) {
        int band = 0;
        if (10000.0d > frequency && frequency >= 8371.0d) {
            band = 8929;
        }
        if (8371.0d > frequency && frequency >= 7378.0d) {
            band = 7813;
        }
        if (7378.0d > frequency && frequency >= 6597.0d) {
            band = 6944;
        }
        if (6597.0d > frequency && frequency >= 5966.0d) {
            band = 6250;
        }
        if (5966.0d > frequency && frequency >= 5445.0d) {
            band = 5682;
        }
        if (5445.0d > frequency && frequency >= 5008.0d) {
            band = 5208;
        }
        if (5008.0d > frequency && frequency >= 4636.0d) {
            band = 4808;
        }
        if (4636.0d > frequency && frequency >= 4315.0d) {
            band = 4464;
        }
        if (4315.0d > frequency && frequency >= 3921.0d) {
            band = 4167;
        }
        if (3921.0d > frequency && frequency >= 3482.0d) {
            band = 3676;
        }
        if (3482.0d > frequency && frequency >= 3065.0d) {
            band = 3289;
        }
        if (3065.0d > frequency && frequency >= 2670.0d) {
            band = 2841;
        }
        if (2670.0d > frequency && frequency >= 2327.0d) {
            band = 2500;
        }
        if (2327.0d > frequency && frequency >= 1996.0d) {
            band = 2155;
        }
        if (1996.0d > frequency && frequency >= 1681.0d) {
            band = 1838;
        }
        if (1681.0d > frequency && frequency >= 1363.0d) {
            band = 1524;
        }
        if (1363.0d > frequency && frequency >= 1054.0d) {
            band = 1202;
        }
        if (1054.0d > frequency && frequency >= 753.0d) {
            band = 906;
        }
        if (753.0d > frequency && frequency >= 500.0d) {
            band = 601;
        }
        int[] indices;
        // 906 marks the start of a frame, 601 its end
        if (band == 906) {
            result = null;
            frequencies = new int[100];
            count = 0;
            frequencies[count++] = band;
            lastFrequency = band;
            samples.clear();
            samples.add(TunnerThread.sampleBuffer);
            samples.add(sample);
        } else if (frequencies[0] == 906) {
            if (band == 601) {
                frequencies[count] = band;
                samples.add(sample);
                indices = NibbleCodec.frequencyToIndex(frequencies);
                // Clearing slot 0 closes the frame, so later tones are ignored until the next
                // start band.
                frequencies[0] = 0;
                // Here count is the index of the end band, which decodeNibbles relies on to know
                // how many slots to read.
                result = NibbleCodec.decodeNibbles(indices);
                return result;
            } else if (lastFrequency != band) {
                // Over 90 entries abandons the frame. The fresh array has no start band, so
                // collection waits for the next 906.
                if (count > 90) {
                    frequencies = new int[100];
                    samples.clear();
                } else {
                    frequencies[count++] = band;
                    lastFrequency = band;
                    samples.add(sample);
                }
            }
        }
        // Count advances only with a stored band, so a tone heard twice leaves no hole.
        return null;
    }
}
