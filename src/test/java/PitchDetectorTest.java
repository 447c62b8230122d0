/*
 * Checks PitchDetector against endless Tones input: a 220 Hz pitch found by HPS and FFT2 for 16
 * bit signed and 8 bit unsigned audio, refusal of stereo, 24 bit and float formats, and spectral
 * leakage after zero padding is turned off. Every detector is started, polled 30 times through
 * getFFTInfo, read and then stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class PitchDetectorTest {

    /** Pitch of the tone after the window has filled, by the given method. */
    static float pitch(AudioFormat format, int winSize, int method) throws Exception {
        PitchDetector pd = new PitchDetector(Tones.endless(220, format), winSize, method, true);
        pd.startCapture();
        FFTInfo info = null;
        for (int i = 0; i < 30; i++) {
            info = pd.getFFTInfo();
        }
        // Under HPS no FFT2 spectrum is expected, so getFFT2Data must return null.
        if (method == PitchDetector.HPS) {
            assertNull(pd.getFFT2Data(new float[pd.getFFT2Size()]));
        }
        pd.stopCapture();
        return info.getPeak();
    }

    @Test(timeout = 60000)
    public void findsPitchByHpsAndFft2In16And8Bit() throws Exception {
        assertEquals(220, pitch(Tones.CD_MONO, PitchDetector.DEFWINSIZE, PitchDetector.HPS), 3);
        assertEquals(220, pitch(Tones.CD_MONO, PitchDetector.DEFWINSIZE, PitchDetector.FFT2), 3);
        // One-byte frames at 22050 Hz, for which Tones writes only the high byte of each unsigned
        // sample.
        AudioFormat unsigned8 = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 22050, 8, 1, 1, 22050, false);
        assertEquals(220, pitch(unsigned8, PitchDetector.DEFWINSIZE, PitchDetector.HPS), 3);
        assertEquals(220, pitch(unsigned8, PitchDetector.DEFWINSIZE, PitchDetector.FFT2), 3);
        //3000 becomes 3072, whose zero-padded half, 1536 bytes, ends inside a 1024-byte block
        assertEquals(220, pitch(unsigned8, 3000, PitchDetector.HPS), 3);
    }

    @Test
    public void refusesStereo24BitAndFloat() {
        AudioFormat[] refused = {
            new AudioFormat(44100, 16, 2, true, false),
            new AudioFormat(44100, 24, 1, true, false),
            new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, 44100, 16, 1, 2, 44100, false),
        };
        for (AudioFormat format : refused) {
            // The stream is empty and of unknown length, so the constructor can refuse it only
            // because of its format.
            AudioInputStream in = new AudioInputStream(new java.io.ByteArrayInputStream(new byte[0]), format,
                                                       AudioSystem.NOT_SPECIFIED);
            try {
                new PitchDetector(in);
                fail("accepted " + format);
            } catch (UnsupportedAudioFormatException expected) {
            }
        }
    }

    /** Leakage between the first two harmonics, against the fundamental's peak. */
    static float leakage(PitchDetector pd) {
        for (int i = 0; i < 30; i++) {
            pd.getFFTInfo();
        }
        float[] spectrum = pd.getFFT1Data(new float[pd.getFFT1Size()]);
        // Assumes the magnitude spectrum spans 0 to 22050 Hz, half the 44.1 kHz rate of CD_MONO,
        // in equal bins.
        float binWidth = 22050f / spectrum.length;
        // 330 Hz lies halfway between the 220 Hz fundamental and its 440 Hz harmonic; that index
        // is truncated, while the 220 Hz index is rounded to the nearest bin.
        return spectrum[(int) (330 / binWidth)] / spectrum[Math.round(220 / binWidth)];
    }

    @Test
    public void turningZeroPadOffWindowsTheWholeBuffer() throws Exception {
        PitchDetector pd = new PitchDetector(Tones.endless(220, Tones.CD_MONO),
                                             PitchDetector.DEFWINSIZE, PitchDetector.HPS, true);
        pd.startCapture();
        leakage(pd);
        pd.setZeroPadEnabled(false);
        float leakage = leakage(pd);
        assertTrue("leakage " + leakage, leakage < 0.003f);
        assertEquals(PitchDetector.HANN, pd.getWinType());
        pd.stopCapture();
    }
}
