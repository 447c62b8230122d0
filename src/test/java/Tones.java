import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Harmonic test tones: a fundamental and its overtones up to 5 kHz, falling as 1/n, like a sawtooth. */
class Tones {
    static final AudioFormat CD_MONO = new AudioFormat(44100, 16, 1, true, false);

    /** One second of the tone, 16 bit little-endian or 8 bit, signed or unsigned as the format says. */
    static byte[] bytes(float freq, AudioFormat format) {
        // One second: as many frames as the sample rate.
        int frames = (int) format.getSampleRate();
        byte[] b = new byte[frames * format.getFrameSize()];
        int offset = format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? 0x8000 : 0;
        for (int i = 0; i < frames; i++) {
            double sum = 0;
            // For 220 Hz the harmonics run 1 to 22, since 22 x 220 = 4840 and 23 x 220 = 5060.
            for (int h = 1; h * freq <= 5000; h++) {
                // Phase steps by i/frames, so a whole-number frequency fits a whole number of
                // cycles into the second and endless loops it without a jump.
                sum += Math.sin(2 * Math.PI * freq * h * i / frames) / h;
            }
            // Partial sums of sin(hx)/h stay below about 1.852, so the amplitude stays under about
            // 14815 and fits in 16 bits.
            int s = (int) (8000 * sum) + offset;
            if (format.getFrameSize() == 1) {
                // 8-bit frames keep only the high byte: about -58 to 58, or 0x80 plus that when
                // unsigned.
                b[i] = (byte) (s >> 8);
            } else {
                // Always written low byte first, whatever byte order the format gives.
                b[2 * i] = (byte) s;
                b[2 * i + 1] = (byte) (s >> 8);
            }
        }
        return b;
    }

    /** The tone as an endless stream, like a live input. */
    static AudioInputStream endless(float freq, AudioFormat format) {
        byte[] b = bytes(freq, format);
        InputStream in = new InputStream() {
            int pos;
            public int read() {
                // Masked to 0 to 255 so no byte reads as -1, which would mean the end of the
                // stream.
                int next = b[pos] & 0xff;
                pos = (pos + 1) % b.length;
                return next;
            }
        };
        return new AudioInputStream(in, format, AudioSystem.NOT_SPECIFIED);
    }

    /** Writes one second of the tone, 44.1 kHz 16 bit mono, to a WAV file. */
    static File wav(float freq) throws IOException {
        File file = File.createTempFile("tone", ".wav");
        file.deleteOnExit();
        byte[] b = bytes(freq, CD_MONO);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), CD_MONO, 44100),
                          AudioFileFormat.Type.WAVE, file);
        return file;
    }
}
