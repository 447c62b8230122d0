/**
 * Holds one pitch result: a peak value with its spectrum index, plus cutoff and power values. The
 * constructor sets all five fields and the getters only return them, with no checks or derived
 * values.
 */
public class FFTInfo {
    float peak;
    int peakIndex;
    float highCutoff;
    float lowCutoff;
    float power;

    public FFTInfo(float peak, int peakIndex, float highCutoff,
                   float lowCutoff, float power) {
        this.peak = peak;
        this.peakIndex = peakIndex;
        this.highCutoff = highCutoff;
        this.lowCutoff = lowCutoff;
        this.power = power;
    }

    public float getPeak() {
        return peak;
    }

    public int getPeakIndex() {
        return peakIndex;
    }

    public float getHighCutoff() {
        return highCutoff;
    }

    public float getLowCutoff() {
        return lowCutoff;
    }

    public float getPower() {
        return power;
    }
}
