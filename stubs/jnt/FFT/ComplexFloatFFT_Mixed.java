/*
 * Stand-in for NIST's JNT class jnt.FFT.ComplexFloatFFT_Mixed, which no
 * registry serves: only the members that PitchDetector calls.  The transform
 * itself is done by JTransforms.
 */
package jnt.FFT;

import org.jtransforms.fft.FloatFFT_1D;

public class ComplexFloatFFT_Mixed {
    private final int n;
    private final FloatFFT_1D fft;

    /** A transform of n complex values, any n. */
    public ComplexFloatFFT_Mixed(int n) {
        this.n = n;
        this.fft = new FloatFFT_1D(n);
    }

    /** The factor that scales the unnormalised forward transform: 1/n. */
    public float normalization() {
        return 1.0f / n;
    }

    /** Forward transform, in place, of n complex values stored re, im, re, im ... */
    public void transform(float[] data) {
        fft.complexForward(data);
    }
}
