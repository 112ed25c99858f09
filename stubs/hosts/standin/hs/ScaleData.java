package standin.hs;

import com.brivaza.android.sdk.hs.wifi.HexUtil;
import com.brivaza.android.sdk.hs.wifi.Xxtea;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

/** What the scale stand-ins share: their offline records and their side of the authentication. */
final class ScaleData {

    private ScaleData() {
    }

    /**
     * After offset bytes, one 16-byte record for each (when, kg): year (2), month, day, hour,
     * minute, second, weight in tenths (2), 7 unused.
     */
    static byte[] records(int offset, Object... records) {
        byte[] all = new byte[offset + records.length / 2 * 16];
        for (int i = 0; i < records.length; i += 2) {
            Calendar when = (Calendar) records[i];
            int tenths = Math.round((Float) records[i + 1] * 10);
            byte[] record = { (byte) (when.get(Calendar.YEAR) >> 8), (byte) when.get(Calendar.YEAR),
                    (byte) (when.get(Calendar.MONTH) + 1), (byte) when.get(Calendar.DAY_OF_MONTH),
                    (byte) when.get(Calendar.HOUR_OF_DAY), (byte) when.get(Calendar.MINUTE),
                    (byte) when.get(Calendar.SECOND), (byte) (tenths >> 8), (byte) tenths };
            System.arraycopy(record, 0, all, offset + i / 2 * 16, record.length);
        }
        return all;
    }

    /**
     * The answer to the host's 16 random bytes (each 4-byte word reversed): {the scale's id, the
     * random bytes under the key made from the id, a third block (48 bytes), the answer the host must
     * give}. The key is the placeholder of 16 zero bytes.
     */
    static byte[][] challenge(byte[] request) {
        byte[] id = new byte[16];
        byte[] third = new byte[16];
        new SecureRandom().nextBytes(id);
        new SecureRandom().nextBytes(third);
        byte[] key = Xxtea.encrypt(HexUtil.transposeBlocks16(id), new byte[16]);
        byte[] blocks = new byte[48];
        System.arraycopy(id, 0, blocks, 0, 16);
        System.arraycopy(HexUtil.transposeBlocks16(Xxtea.decrypt(HexUtil.transposeBlocks16(request), key)), 0,
                blocks, 16, 16);
        System.arraycopy(third, 0, blocks, 32, 16);
        return new byte[][] { blocks,
                HexUtil.transposeBlocks16(Xxtea.encrypt(HexUtil.transposeBlocks16(third), key)) };
    }

    static boolean answered(byte[] expected, byte[] data) {
        return expected != null && Arrays.equals(expected, Arrays.copyOf(data, 16));
    }
}
