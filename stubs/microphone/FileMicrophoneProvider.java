/*
 * Stand-in microphone, for machines without a sound card.  A Java Sound
 * MixerProvider (registered in META-INF/services) whose one mixer has one
 * TargetDataLine that hands out the bytes of the WAV file named by the system
 * property microphone.file, starting again at its end, at the pace of the
 * file's frame rate.  Without that property it lists no mixer.  Members that
 * PitchTest and ListLineInfo don't call are left plain.
 */
package microphone;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

public class FileMicrophoneProvider extends MixerProvider {

    public Mixer.Info[] getMixerInfo() {
        String file = System.getProperty("microphone.file");
        if (file == null) {
            return new Mixer.Info[0];
        }
        return new Mixer.Info[] { new FileInfo(new File(file)) };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (!(info instanceof FileInfo)) {
            throw new IllegalArgumentException("not a file microphone: " + info);
        }
        return new FileMixer((FileInfo) info);
    }

    static class FileInfo extends Mixer.Info {
        final File file;

        FileInfo(File file) {
            super("File Microphone", "stubs", "plays " + file + " as a microphone", "1.0");
            this.file = file;
        }
    }

    /** What the mixer and its line share of Line: no controls, no listeners. */
    abstract static class PlainLine implements Line {
        boolean open;

        public void open() throws LineUnavailableException { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls: " + control);
        }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    static class FileMixer extends PlainLine implements Mixer {
        final FileInfo info;
        final DataLine.Info lineInfo;

        FileMixer(FileInfo info) {
            this.info = info;
            try {
                AudioFormat format = AudioSystem.getAudioFileFormat(info.file).getFormat();
                lineInfo = new DataLine.Info(TargetDataLine.class, format);
            } catch (IOException | UnsupportedAudioFileException e) {
                throw new IllegalStateException("cannot read microphone.file " + info.file, e);
            }
        }

        public Mixer.Info getMixerInfo() { return info; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] { lineInfo }; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }
        public boolean isLineSupported(Line.Info info) { return info.matches(lineInfo); }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            return new FileLine(lineInfo, this.info.file);
        }

        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    static class FileLine extends PlainLine implements TargetDataLine {
        final DataLine.Info info;
        final File file;
        final AudioFormat format;
        byte[] data;
        int position;
        boolean running;
        long startNanos;
        long framesRead;

        FileLine(DataLine.Info info, File file) {
            this.info = info;
            this.file = file;
            this.format = info.getFormats()[0];
        }

        public Line.Info getLineInfo() { return info; }

        public void open() throws LineUnavailableException { open(format); }
        /**
         * The format and buffer size passed here are ignored, as they are in open(AudioFormat), so
         * the line always delivers the WAV file's own format, whereas a Java Sound line opens with
         * the format asked for.
         */
        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }
        public void open(AudioFormat format) throws LineUnavailableException {
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
                data = in.readAllBytes();
            } catch (IOException | UnsupportedAudioFileException e) {
                throw (LineUnavailableException) new LineUnavailableException(file.toString()).initCause(e);
            }
            position = 0;
            open = true;
        }

        /** The file's bytes, from where the last read ended, when that much sound would have arrived. */
        public int read(byte[] b, int off, int len) {
            // A len that is not a whole number of frames is rounded down to one here, where
            // TargetDataLine.read throws IllegalArgumentException instead.
            len -= len % format.getFrameSize();
            for (int done = 0; done < len; ) {
                int n = Math.min(len - done, data.length - position);
                System.arraycopy(data, position, b, off + done, n);
                done += n;
                position = (position + n) % data.length;
            }
            framesRead += len / format.getFrameSize();
            long wait = startNanos + (long) (framesRead * 1e9 / format.getFrameRate()) - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return len;
        }

        public void start() {
            running = true;
            startNanos = System.nanoTime();
            framesRead = 0;
        }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public void drain() {}
        public void flush() {}
        public AudioFormat getFormat() { return format; }
        /**
         * This reports the size of the whole decoded file, not of a capture buffer, and gives 0
         * before open.
         */
        public int getBufferSize() { return data == null ? 0 : data.length; }
        /**
         * This is always 0 in this stub, unlike a Java Sound line, which reports how many bytes
         * can be read without blocking.
         */
        public int available() { return 0; }
        public int getFramePosition() { return (int) framesRead; }
        public long getLongFramePosition() { return framesRead; }
        public long getMicrosecondPosition() { return (long) (framesRead * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
