/*
 * A background thread reads a mono audio stream into a circular byte buffer in fixed blocks, and
 * on request the latest window is turned into a magnitude spectrum and a pitch estimate. run
 * repeatedly calls setByteBuf, which stores the next block and wakes waiters. getFFTInfo waits in
 * getByteBuf for that signal, unrolls the buffer oldest byte first into the real parts of an
 * interleaved complex array, windows it, transforms it and keeps the magnitudes of the lower half.
 * The pitch then comes from either a harmonic product spectrum or a second transform of those
 * magnitudes. Buffers, windows and settings are shared between the reader thread and callers under
 * the object's monitor. getFFTInfo returns null until startCapture has run the thread.
 */
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import jnt.FFT.ComplexFloatFFT_Mixed;

/**
 * Does pitch detection on an <code>AudioInputStream</code>.
 *
 * Formats. The <code>AudioInputStream</code> must be single channel,
 * 8 or 16 bits per sample, 1 or 2 bytes per sample.  The encoding
 * must be PCM_SIGNED, PCM_UNSIGNED or ULAW.  float samples are not
 * supported.
 *
 * The PitchDetector thread reads the <code>AudioInputStream</code> into a
 * circular byte buffer whose size follows from the window size given to
 * the constructor.  Bytes are read in blocks of 1024 (8 bit) or 2048
 * (16 bit).  The computation of FFTInfo is done on explicit request and
 * waits until a new block has been read.
 */
public class PitchDetector extends Thread {

    /**
     * Block size in bytes for 8-bit audio; 16-bit streams read twice this per call, so every block
     * holds 1024 samples.
     */
    public static final int DEFBYTEBUFREADSIZE = 1024;

    public static final int DEFWINSIZE = 20 * 1024;
    /**
     * Requested sizes at or below this leave winSize at this value.
     */
    public static final int MINWINSIZE = 2 * DEFBYTEBUFREADSIZE;

    public static final float DEFMINSEARCHFREQ = 60.0f;
    /**
     * Sets fft2StartIndex as maxFreq divided by this; e.g. 22050 / 1000 gives 22.
     */
    public static final float DEFMAXFFT2SEARCHFREQ = 1000.0f;

    public static final int DEFNUMHARMONICS = 3;

    public static final int HANN = 0;
    public static final int HAMM = 1;
    public static final int DEFWINTYPE = HANN;

    /**
     * Detection method codes; setDetectMethod rejects any other value.
     */
    public static final int HPS = 2;
    public static final int FFT2 = HPS + 1;

    public static final int DEFDETECTMETHOD = HPS;

    public static final boolean DEFZEROPAD = true;

    private int winSize = MINWINSIZE;
    private int detectMethod = DEFDETECTMETHOD;
    private int numHarmonics = DEFNUMHARMONICS;
    //minimum frequency to search for pitch
    private float minSearchFreq = DEFMINSEARCHFREQ;
    //max search freq = while finding HPS, make sure its index can be multiplied
    // enough times by fractional harmonic downsampling
    private float maxHPSSearchFreq;
    //max search freq for finding max in fft2
    private float maxFFT2SearchFreq = DEFMAXFFT2SEARCHFREQ;
    /**
     * Half the sample rate, set in the constructor.
     */
    private float maxFreq;

    /**
     * Example at 44100 Hz with winSize 20480: binWidth is 22050 / 10241 ≈ 2.153, so the start is
     * 60 / 2.153 → 27 and, with three harmonics, the stop is 5512.5 / 2.153 → 2560.
     */
    private int hpsStartIndex;
    private int hpsStopIndex;
    //first index searched in fft2Output
    private int fft2StartIndex;

    /**
     * Hz per bin of fft1Output: maxFreq divided by the number of bins.
     */
    private float binWidth;

    /**
     * Next write position in byteBuf; because the buffer wraps, the oldest byte also sits here, so
     * reading from it yields samples in time order.
     */
    private int byteBufMark = 0;
    private int byteBufReadSize; //num bytes read per byteBuf read

    //set when reading the stream failed
    private boolean ioEx = false;
    //thread starter and stopper
    private boolean capture = false;
    /**
     * Set after each read and cleared by getByteBuf; together with wait and notifyAll it makes
     * each getFFTInfo call wait for a fresh block.
     */
    private boolean newByteBuf = false;

    /**
     * When set, only half the window holds samples and the rest of fft1Input is zeroed.
     */
    private boolean zeroPad;

    private AudioInputStream inStream;
    private AudioFormat format;

    /**
     * fft1 transforms winSize complex points and fft2 transforms fft1Output.length points; each
     * keeps its own normalization factor, which is multiplied into every output value.
     */
    private ComplexFloatFFT_Mixed fft1;
    private float fft1Norm;
    private ComplexFloatFFT_Mixed fft2;
    private float fft2Norm;

    private byte[] byteBuf;
    private float[] fft1Input;
    private float[] fft1Output;
    private float[] fft2Output;
    //interleaved complex input, twice as long as fft1Output
    private float[] fft2Input;
    private float[] hps;

    /**
     * Always points at one of the two window arrays; getWinType tells the type by identity, not by
     * content.
     */
    private float[] currentWin;
    private float[] hanningWin;
    private float[] hammingWin;


    /**
     * Uses HPS detection and the default zero padding.
     */
    public PitchDetector(AudioInputStream stream, int winSize)
        throws UnsupportedAudioFormatException {
        this(stream, winSize, HPS, DEFZEROPAD);
    }

    public PitchDetector(AudioInputStream inStream, int winSize,
                         int detectMethod, boolean zeroPad)
                                    throws UnsupportedAudioFormatException {
        this.inStream = inStream;
        this.format = inStream.getFormat();
        // The three format checks match isFormatSupported but throw with a reason instead of
        // returning false.
        if(format.getChannels() != 1) {
            throw new UnsupportedAudioFormatException(
                "PitchDetector only supports single-channel AudioInputStream");
        }
        if(format.getSampleSizeInBits() != 8 &&
           format.getSampleSizeInBits() != 16) {
            throw new UnsupportedAudioFormatException(
                "PitchDetector only supports 8 or 16 bit"+
                           "audio data");
        }
        if(format.getFrameSize() != 1 && format.getFrameSize() != 2) {
            throw new UnsupportedAudioFormatException(
                "PitchDetector only supports 8 or 16 bit audio data");
        }

        if(!isFormatEncodingSupported(format)) {
            throw new UnsupportedAudioFormatException(
                                        "Illegal AudioFormat.Encoding");
        }
        // One or two bytes per frame, so each read block is 1024 samples either way.
        if(format.getFrameSize() == 1)
            byteBufReadSize = DEFBYTEBUFREADSIZE;
        else
            byteBufReadSize = 2 * DEFBYTEBUFREADSIZE;

        // Rounds up to whole read blocks; e.g. 16-bit with 5000: 5000 % 2048 = 904, so 1144 is
        // added, giving 6144.
        if(winSize > MINWINSIZE) {
            if(winSize % byteBufReadSize != 0)
                winSize += byteBufReadSize - (winSize % byteBufReadSize);
            this.winSize = winSize;
        }

        if(!setDetectMethod(detectMethod))
            throw new IllegalArgumentException("PitchDetector.constr: " +
                                               "illegal detection method");
        this.zeroPad = zeroPad;

        // byteBuf holds winSize samples, or half that with padding, at one or two bytes each; e.g.
        // 8-bit, winSize 20480, padded gives 10240 bytes.
        int bufSize;
        if(format.getFrameSize() == 1)
            bufSize = this.winSize;
        else
            bufSize = 2 * this.winSize;

        if(zeroPad)
            this.byteBuf = new byte[bufSize / 2];
        else
            this.byteBuf = new byte[bufSize];

        //Note that fft1Input is too big if zero padding is
        //enabled, but the border is all 0s.
        fft1Input = new float[2 * this.winSize];
        // Only bins 0 to winSize / 2 are kept; e.g. winSize 20480 gives 10241 magnitudes and 5121
        // for fft2Output.
        fft1Output = new float[this.winSize / 2 + 1];

        fft2Output = new float[fft1Output.length / 2 + 1];
        fft2Input = new float[2 * fft1Output.length];

        hps = new float[fft1Output.length];

        maxFreq = format.getSampleRate() / 2.0f;
        updateMaxHPSSearchFreq();
        binWidth = maxFreq / fft1Output.length;
        hpsStartIndex = (int)(minSearchFreq / binWidth);
        // The lowest FFT2 index searched is the highest pitch, since detectFFT2 maps index idx to
        // maxFreq / idx.
        fft2StartIndex = (int)(maxFreq / maxFFT2SearchFreq);
        hpsStopIndex = (int)(maxHPSSearchFreq / binWidth);

        fft1 = new ComplexFloatFFT_Mixed(this.winSize);
        fft1Norm = fft1.normalization();
        fft2 = new ComplexFloatFFT_Mixed(fft1Output.length);
        fft2Norm = fft2.normalization();
        // Windows must exist before setWinType, which only points currentWin at one of them.
        initWindows();
        setWinType(DEFWINTYPE);
    }


    /**
     * DEFWINSIZE is a multiple of both block sizes, so the constructor keeps it unchanged.
     */
    public PitchDetector(AudioInputStream stream) throws UnsupportedAudioFormatException {
        this(stream, DEFWINSIZE);
    }


    public static boolean isFormatEncodingSupported(AudioFormat format) {
        AudioFormat.Encoding enc = format.getEncoding();

        return (enc == AudioFormat.Encoding.PCM_SIGNED ||
                enc == AudioFormat.Encoding.PCM_UNSIGNED ||
                enc == AudioFormat.Encoding.ULAW);
    }


    /**
     * Returns false instead of throwing, so a format can be tested before a PitchDetector is
     * built.
     */
    public static boolean isFormatSupported(AudioFormat format) {
        boolean supported = true;
        if(format.getChannels() != 1)
            supported = false;
        if(format.getSampleSizeInBits() != 8 &&
           format.getSampleSizeInBits() != 16)
            supported = false;
        if(format.getFrameSize() != 1 && format.getFrameSize() != 2)
            supported = false;
        if(!isFormatEncodingSupported(format))
            supported = false;
        return supported;
    }


    /**
     * Unknown types return false and leave currentWin unchanged.
     */
    public synchronized boolean setWinType(int winType) {
        boolean changed = false;
        if(winType == HANN) {
            currentWin = hanningWin;
            changed = true;
        } else if(winType == HAMM) {
            currentWin = hammingWin;
            changed = true;
        }
        return changed;
    }

    //zero padding affects window size
    public synchronized void initWindows() {
        // The window length equals the number of samples getByteBuf copies into fft1Input.
        int win;
        if(zeroPad)
            win = winSize / 2;
        else
            win = winSize;
        hammingWin = new float[win];
        hanningWin = new float[win];

        // Dividing by length - 1 makes the last point equal the first: Hamming is 0.08 at both
        // ends, Hann is 0, and both reach 1.0 in the middle.
        for(int i = 0; i < hammingWin.length; ++i)
            hammingWin[i] = 0.54f - 0.46f *
                (float)Math.cos(2.0 * Math.PI * i / (hammingWin.length - 1));

        for(int i = 0; i < hanningWin.length; ++i)
            hanningWin[i] = 0.5f - 0.5f *
                (float)Math.cos(2.0 * Math.PI * i / (hanningWin.length - 1));
    }


    public boolean setDetectMethod(int method) {
        if(method != HPS && method != FFT2) {
            return false;
        }
        // Takes effect on the next getFFTInfo call.
        detectMethod = method;
        return true;
    }


    /**
     * fft1Input and fft1Output keep their sizes; padding changes only byteBuf and the window
     * arrays.
     */
    public synchronized void setZeroPadEnabled(boolean zeroPad) {
        if(this.zeroPad != zeroPad) {
            this.zeroPad = zeroPad;

            int bufSize;
            if(format.getFrameSize() == 1)
                bufSize = this.winSize;
            else
                bufSize = 2 * this.winSize;

            if(zeroPad)
                byteBuf = new byte[bufSize / 2];
            else
                byteBuf = new byte[bufSize];

            //restart filling at the beginning of the new buffer
            byteBufMark = 0;
        }
        //keep the window type: initWindows makes new window arrays
        int winType = getWinType();
        initWindows();
        setWinType(winType);
    }


    /**
     * More harmonics lower the stop index so the highest harmonic of every searched fundamental
     * stays below maxFreq.
     */
    public synchronized void setNumHarmonics(int numHarmonics) {
        this.numHarmonics = numHarmonics;
        updateMaxHPSSearchFreq();
        hpsStopIndex = (int)(maxHPSSearchFreq / binWidth);
    }


    private synchronized void updateMaxHPSSearchFreq() {
        // E.g. three harmonics at 44100 Hz give 22050 / 4 = 5512.5.
        maxHPSSearchFreq = maxFreq / (numHarmonics + 1);
    }


    /**
     * Called only from run; returns the stream's byte count, -1 at end of stream, or 0 after an
     * IOException.
     */
    private synchronized int setByteBuf() {
        int bytesRead = 0;
        // Wrap example: a 10240-byte buffer with mark 9216 reading 1024 bytes moves the mark to 0;
        // a count of -1 leaves the mark unchanged.
        try {
            //stop at the buffer's end: half a window, when zero padded,
            //need not hold whole blocks
            bytesRead = inStream.read(byteBuf, byteBufMark,
                          Math.min(byteBufReadSize, byteBuf.length - byteBufMark));
            //go to next byteBufMark, past the bytes read
            byteBufMark = (byteBufMark + Math.max(bytesRead, 0)) % byteBuf.length;
        } catch (IOException e) { capture = false; ioEx = true; }
        // Set even after a failed or final read so a waiting getFFTInfo wakes up.
        newByteBuf = true;
        notifyAll();
        return bytesRead;
    }

    //hps method
    private synchronized FFTInfo detectHPS() {
        //fill hps with products of harmonics
        for(int i = 0; i < fft1Output.length && i < hpsStopIndex; ++i) {
            // hps[i] is the magnitude at i times, for each harmonic h, the sum of the h bins
            // starting at i*h; e.g. i = 100 with three harmonics multiplies by bins 200–201,
            // 300–302 and 400–403.
            hps[i] = fft1Output[i];
            //take some number of harmonics for each fundamental iteration
            for(int harmonic = 2;
                harmonic <= numHarmonics + 1 &&
                    i * harmonic < fft1Output.length; ++harmonic) {
                //sum of the bins belonging to this harmonic
                float partial = fft1Output[i * harmonic];
                //avoid indexing past end of array
                for(int harmCount = 1;
                    harmCount < harmonic && i * harmonic + harmCount < fft1Output.length;
                    ++harmCount) {
                    partial += fft1Output[i * harmonic + harmCount];
                }
                hps[i] *= partial;
                // Only reports; the product is kept as it is.
                if(hps[i] >= Float.MAX_VALUE) {
                    System.err.println("hps[" + i + "] >= Float.MAX_VALUE" +
                                       " harmonic: " + harmonic);
                }
            }
        }

        //find HPS max
        int idx = hpsStartIndex;
        // Scans from hpsStartIndex to the end of hps, including entries at or past hpsStopIndex
        // that this pass did not write; ties keep the lower index.
        for(int i = idx; i < hps.length; ++i) {
            if(hps[i] > hps[idx]) {
                idx = i;
            }
        }

        // Reports the centre of the winning bin; e.g. idx 204 with binWidth 2.153 gives 439.2 +
        // 1.08 ≈ 440.3 Hz.
        float freq = binWidth * idx + (binWidth / 2.0f);
        return new FFTInfo(freq, idx, 0.0f, 0.0f, 0.0f);
    }

    //fft2 method
    private synchronized FFTInfo detectFFT2() {
        // The fft1 magnitudes become real parts with zero imaginary parts.
        for(int i = 0; i < fft1Output.length; ++i) {
            fft2Input[2 * i] = fft1Output[i];
            fft2Input[2 * i + 1] = 0.0f;
        }
        fft2.transform(fft2Input);
        // Only the first fft2Output.length points of the transform become magnitudes.
        for(int i = 0; i < fft2Output.length; ++i) {
            fft2Input[2 * i] *= fft2Norm;
            fft2Input[2 * i + 1] *= fft2Norm;
            float tmp = fft2Input[2 * i] * fft2Input[2 * i] +
                          fft2Input[2 * i + 1] * fft2Input[2 * i + 1];
            if(tmp >= Float.MAX_VALUE) {
                System.err.println("tmp >= Float.MAX_VALUE i: " + i);
            }
            fft2Output[i] = (float)Math.sqrt(tmp);
        }

        //find FFT2 max
        int idx = fft2StartIndex;
        for(int i = idx; i < fft2Output.length; ++i) {
            if(fft2Output[i] > fft2Output[idx]) {
                idx = i;
            }
        }

        // The index is read as a spacing in bins; e.g. idx 50 gives 22050 / 50 = 441 Hz, and a
        // start index of 22 caps the result near 1002 Hz.
        float freq = maxFreq / idx;
        return new FFTInfo(freq, idx, 0.0f, 0.0f, 0.0f);
    }


    /**
     * Returns null if the reader thread has ended or a read failed; otherwise it blocks until a
     * new block arrives.
     */
    public synchronized FFTInfo getFFTInfo() {
        if(!isAlive())
            return null;
        if(ioEx)
            return null;

        getByteBuf();

        //window fft1Input
        for(int i = 0; i < currentWin.length && i * 2 < fft1Input.length; ++i)
            fft1Input[i * 2] *= currentWin[i];

        // Runs after only the real parts were multiplied by the window (imaginary parts are
        // already 0) and transforms in place, leaving interleaved complex results in fft1Input.
        fft1.transform(fft1Input);

        //fill fft1Output from the first half of the spectrum
        for(int i = 0; i < fft1Output.length; ++i) {
            //complex to magnitude
            fft1Input[2 * i] *= fft1Norm;
            // Normalization is applied before squaring, so the magnitude is taken of the scaled
            // value.
            fft1Input[2 * i + 1] *= fft1Norm;
            float tmp = fft1Input[2 * i] * fft1Input[2 * i] +
                          fft1Input[2 * i + 1] * fft1Input[2 * i + 1];
            if(tmp >= Float.MAX_VALUE) {
                System.err.println("tmp >= Float.MAX_VALUE i: " + i);
            }
            fft1Output[i] = (float)Math.sqrt(tmp);
        }
        FFTInfo info;
        // Any method other than HPS uses FFT2; setDetectMethod allows only these two.
        if(detectMethod == HPS) {
            info = detectHPS();
        } else {
            info = detectFFT2();
        }
        return info;
    }


    private synchronized void getByteBuf() {
        //a thread that ends notifies its waiters; then take the last buffer
        while(!newByteBuf && isAlive()) {
            try { wait(); } catch (InterruptedException e) {}
        }

        newByteBuf = false;
        //first fft1Input index after the copied samples
        int dataEnd;
        // 8-bit: byte i becomes sample i in the real slot 2 * i.
        if(format.getFrameSize() == 1) {
            for(int i = 0; i < byteBuf.length; ++i){
                   fft1Input[2 * i] = Sphinx4_Utils.bytesToShort(format, byteBuf, (byteBufMark + i) % byteBuf.length);
                   fft1Input[2 * i + 1] = 0.0f;
            }
            dataEnd = 2 * byteBuf.length;
        } else {
            // 16-bit: i steps by two bytes and sample i / 2 lands in the real slot i.
            for(int i = 0; i < byteBuf.length; i += 2){
                   fft1Input[i] = Sphinx4_Utils.bytesToShort(format, byteBuf, (byteBufMark + i) % byteBuf.length);
                   fft1Input[i + 1] = 0.0f;
            }
            dataEnd = byteBuf.length;
        }
        // Without padding every slot was just overwritten; with padding the slots from dataEnd on
        // must be cleared each time because the transform overwrote them.
        if(zeroPad) {
            for(int i = dataEnd; i < fft1Input.length; ++i)
                fft1Input[i] = 0.0f;
        }
    } 

    public int getWinSize() { return winSize; }

    /**
     * Any array other than hanningWin is reported as HAMM.
     */
    public int getWinType() { if(currentWin == hanningWin) return HANN;
        return HAMM; }

    public int getNumHarmonics() { return numHarmonics; }

    public int getByteBufReadSize() { return byteBufReadSize; }


    public int getFFT1Size() {return fft1Output.length; }

    public int getFFT2Size() {return fft2Output.length; }


    /**
     * Copies only into an array of exactly getFFT1Size() values; otherwise returns null and leaves
     * it untouched.
     */
    public synchronized float[] getFFT1Data(float[] data) {
        if(data == null) return null;
        if(data.length != fft1Output.length) return null;
        System.arraycopy(fft1Output, 0, data, 0, fft1Output.length);
        return data;
    }


    /**
     * Also returns null unless FFT2 is the detection method.
     */
    public synchronized float[] getFFT2Data(float[] data) {
        if(data == null || detectMethod != FFT2) return null;
        if(data.length != fft2Output.length) return null;
        System.arraycopy(fft2Output, 0, data, 0, fft2Output.length);
        return data;
    }


    /**
     * data must be non-null and getFFT1Size() long.
     */
    public synchronized float[] getHPS(float[] data) {
        if(data.length != hps.length) return null;
        System.arraycopy(hps, 0, data, 0, hps.length);
        return data;
    }


    public int getDetectMethod() { return detectMethod; }

    public boolean getZeroPadEnabled() {return zeroPad; }

    /**
     * Resets the shared read state before the thread starts; does nothing while it is running.
     */
    public void startCapture()  {
        if(!isAlive()) {
            capture = true;
            ioEx = false;
            byteBufMark = 0;
            newByteBuf = false;
            start();
        }
    }


    /**
     * Clearing capture ends the run loop after its current read, and join waits for the thread to
     * finish.
     */
    public synchronized void stopCapture() {
        capture = false;
        try { join(); } catch (InterruptedException e) {}
    }


    /**
     * Reads blocks until capture is cleared, the stream ends or a read fails.
     */
    public void run() {
        int readNumBytes;
        while(capture) {
            readNumBytes = setByteBuf();
            //stop when nothing was read or the stream has ended
            if(readNumBytes <= 0) {
                capture = false;
                break;
            }
            // Yielding gives getFFTInfo callers a chance to take the monitor between reads.
            Thread.yield();
        }
    }

}
