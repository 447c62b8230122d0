import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The programs run as their own JVM, hearing a 220 Hz tone through the stand-in microphone. */
public class ProgramsTest {

    /** Runs the main class with microphone.file set; returns its exit code and output. */
    static String run(String mainClass) throws Exception {
        File wav = Tones.wav(220);
        File out = File.createTempFile(mainClass, ".out");
        out.deleteOnExit();
        // The same java.home and class path as this JVM, so the child loads the same classes.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                       "-Dmicrophone.file=" + wav, "-cp", System.getProperty("java.class.path"),
                                       mainClass)
            .redirectErrorStream(true).redirectOutput(out).start();
        // destroyForcibly is called either way, so a hung child is killed before the assertion
        // fails.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        assertTrue(mainClass + " did not end", ended);
        // The first line of the result is the exit code, which the callers check against "0".
        return p.exitValue() + "\n" + new String(Files.readAllBytes(out.toPath()));
    }

    @Test
    public void listLineInfoListsTheMicrophone() throws Exception {
        String out = run("ListLineInfo");
        assertTrue(out, out.startsWith("0\n"));
        assertTrue(out, out.contains("\nMixer: File Microphone"));
        assertTrue(out, out.contains(" Target Line: interface TargetDataLine supporting format"));
        assertTrue(out, out.contains("  PCM_SIGNED 44100.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian"));
        //a port mixer's target lines are ports, which have no formats
        assertTrue(out, out.contains("Mixer: Port Mixer, version 1\n Target Line: SPEAKER target port\n"));
    }

    @Test
    public void closingTheWindowStopsCaptureAndExits() throws Exception {
        // Runs this class's own main method as the program under test.
        String out = run("ProgramsTest");
        assertTrue(out, out.startsWith("0\n"));
        assertTrue(out, out.contains("Window Closing!\nExiting!"));
    }

    /** Opens PitchTest, waits for a pitch, then closes its window. */
    public static void main(String[] args) throws Exception {
        PitchTest[] test = new PitchTest[1];
        SwingUtilities.invokeAndWait(() -> test[0] = new PitchTest());
        // No limit here; the parent's 60-second wait ends a run that never shows a pitch.
        while (test[0].pitchField.getText().isEmpty()) {
            Thread.sleep(100);
        }
        // Sends a close event instead of exiting, so only PitchTest's own close handling can end
        // this JVM with code 0.
        SwingUtilities.invokeLater(() -> test[0].frame.dispatchEvent(
            new WindowEvent(test[0].frame, WindowEvent.WINDOW_CLOSING)));
    }
}
