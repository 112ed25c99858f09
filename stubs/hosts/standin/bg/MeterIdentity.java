package standin.bg;

import com.brivaza.android.sdk.hs.wifi.HexUtil;
import com.brivaza.android.sdk.hs.wifi.Xxtea;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The glucose meters' side of their identification (host A2 FA + challenge, meter FB + id, proof, question, host
 * A2 FC + reply, meter FD or FE), with the product key that the caller gives. Blocks are reversed in 4-byte words.
 */
final class MeterIdentity {
    private final byte[] key;
    private final byte[] id = new byte[16];
    private final SecureRandom random = new SecureRandom();
    private byte[] expected;

    MeterIdentity(byte[] key) {
        this.key = key;
        random.nextBytes(id);
    }

    /** The 48 bytes that answer the host's 16-byte challenge: id, proof of the key, question. */
    byte[] answer(byte[] challenge) {
        byte[] sessionKey = Xxtea.encrypt(HexUtil.transposeBlocks16(id), key);
        byte[] proof = HexUtil.transposeBlocks16(Xxtea.decrypt(HexUtil.transposeBlocks16(challenge), sessionKey));
        byte[] question = new byte[16];
        random.nextBytes(question);
        expected = HexUtil.transposeBlocks16(Xxtea.encrypt(HexUtil.transposeBlocks16(question), sessionKey));
        byte[] answer = new byte[48];
        System.arraycopy(id, 0, answer, 0, 16);
        System.arraycopy(proof, 0, answer, 16, 16);
        System.arraycopy(question, 0, answer, 32, 16);
        return answer;
    }

    /** Whether the host's reply (16 bytes from offset) answers the question. */
    boolean accepts(byte[] data, int offset) {
        return expected != null && data.length >= offset + 16
                && Arrays.equals(expected, Arrays.copyOfRange(data, offset, offset + 16));
    }
}
