/*
 * Checks Sphinx4_Utils.bytesToShort for each encoding, sample size and byte order it accepts.
 */
import static org.junit.Assert.assertEquals;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

import org.junit.Test;

public class Sphinx4_UtilsTest {

    static short convert(Encoding enc, int bits, boolean bigEndian, int... bytes) {
        // The sample starts at index 1 and b[0] stays zero, so a read from index 0 would show in
        // the result.
        byte[] b = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            b[i + 1] = (byte) bytes[i];
        }
        AudioFormat format = new AudioFormat(enc, 8000, bits, 1, bits / 8, 8000, bigEndian);
        return Sphinx4_Utils.bytesToShort(format, b, 1);
    }

    @Test
    public void convertsEachEncodingAndByteOrder() {
        assertEquals(-2, convert(Encoding.PCM_SIGNED, 16, false, 0xfe, 0xff));
        assertEquals(0x1234, convert(Encoding.PCM_SIGNED, 16, false, 0x34, 0x12));
        assertEquals(0x1234, convert(Encoding.PCM_SIGNED, 16, true, 0x12, 0x34));
        assertEquals(-32768, convert(Encoding.PCM_UNSIGNED, 16, false, 0x00, 0x00));
        // 0x92 0x34 big-endian is 0x9234; flipping the top bit for unsigned gives 0x1234.
        assertEquals(0x1234, convert(Encoding.PCM_UNSIGNED, 16, true, 0x92, 0x34));
        assertEquals(-256, convert(Encoding.PCM_SIGNED, 8, false, 0xff));
        assertEquals(0, convert(Encoding.PCM_UNSIGNED, 8, false, 0x80));
        // -1 shifted left by 8 is 0xffffff00; the flip gives 0xffff7f00, and the cast keeps
        // 0x7f00.
        assertEquals(0x7f00, convert(Encoding.PCM_UNSIGNED, 8, false, 0xff));
        assertEquals(0, convert(Encoding.ULAW, 8, false, 0xff));
        assertEquals(-32124, convert(Encoding.ULAW, 8, false, 0x00));
        assertEquals(32124, convert(Encoding.ULAW, 8, false, 0x80));
        // 0x67 inverts to 0x98, giving sign bit set, exponent 1 and mantissa 8, so ((8 << 3) +
        // 132) << 1, minus 132, is 260, which is then negated.
        assertEquals(-260, convert(Encoding.ULAW, 8, false, 0x67));
    }
}
