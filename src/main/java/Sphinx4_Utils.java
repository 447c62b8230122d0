import javax.sound.sampled.AudioFormat;

/**
 * Sample conversion for PitchDetector.
 */
public class Sphinx4_Utils {

    /**
     * Returns the sample that starts at byte <code>index</code> of
     * <code>bytes</code> as a signed 16-bit value.  The format must be
     * 8 or 16 bit PCM_SIGNED or PCM_UNSIGNED, or ULAW (one byte a sample);
     * 8 bit samples are scaled up to the 16 bit range.
     */
    public static short bytesToShort(AudioFormat format, byte[] bytes, int index) {
        AudioFormat.Encoding enc = format.getEncoding();
        if(enc == AudioFormat.Encoding.ULAW)
            return ulawToShort(bytes[index]);

        int value;
        if(format.getSampleSizeInBits() == 8) {
            value = bytes[index] << 8;
        } else if(format.isBigEndian()) {
            value = (bytes[index] << 8) | (bytes[index + 1] & 0xff);
        } else {
            value = (bytes[index + 1] << 8) | (bytes[index] & 0xff);
        }
        //unsigned samples are centred on half the range
        if(enc == AudioFormat.Encoding.PCM_UNSIGNED)
            value ^= 0x8000;
        return (short) value;
    }

    //G.711 u-law byte to linear
    private static short ulawToShort(byte ulaw) {
        int u = ~ulaw & 0xff;
        int exponent = (u >> 4) & 0x07;
        int magnitude = ((((u & 0x0f) << 3) + 0x84) << exponent) - 0x84;
        return (short) ((u & 0x80) != 0 ? -magnitude : magnitude);
    }
}
