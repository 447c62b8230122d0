/*
 * Drives one PitchTest window through its Swing controls and checks what reaches the
 * PitchDetector, the Pitch field, the plot and the saved files. The window is built once on the
 * event dispatch thread and shared by all the tests. Because it outlives each test, several tests
 * set the controls they changed back before they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window as PitchTest.main builds it, hearing a 220 Hz tone through the stand-in microphone. */
public class PitchTestTest {
    static PitchTest test;

    @BeforeClass
    public static void open() throws Exception {
        // Set before the window is built, pointing the microphone at a one-second 220 Hz WAV file.
        System.setProperty("microphone.file", Tones.wav(220).getPath());
        SwingUtilities.invokeAndWait(() -> test = new PitchTest());
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(() -> {}); //and what r queued
    }

    static void type(JTextField field, String text) throws Exception {
        onEdt(() -> { field.setText(text); field.postActionEvent(); });
    }

    /** Waits for the window to fill and the Pitch field to show a fresh reading, and returns it. */
    static float pitch() throws Exception {
        Thread.sleep(500);
        // Clearing the field first means that any text seen afterwards was written by a new
        // reading.
        onEdt(() -> test.pitchField.setText(""));
        // Polls up to 100 times at 100 ms, about ten seconds; if the field is still empty,
        // parseFloat throws NumberFormatException.
        for (int i = 0; i < 100 && test.pitchField.getText().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return Float.parseFloat(test.pitchField.getText());
    }

    @Test
    public void showsPitchAndFft2SpectrumSwitchesDetection() throws Exception {
        assertEquals(220, pitch(), 3);
        // Choosing the FFT2 spectrum also moves the detection method to FFT2, both in its combo
        // and in the detector.
        onEdt(() -> test.spectrumTypeCombo.setSelectedIndex(PitchTest.SPEC_FFT2));
        assertEquals(PitchTest.DETECT_FFT2, test.detectMethodCombo.getSelectedIndex());
        assertEquals(PitchDetector.FFT2, test.pd.getDetectMethod());
        assertEquals(220, pitch(), 3);
        onEdt(() -> test.spectrumTypeCombo.setSelectedIndex(PitchTest.SPEC_HPS));
        assertEquals(PitchDetector.HPS, test.pd.getDetectMethod());
        onEdt(() -> test.spectrumTypeCombo.setSelectedIndex(PitchTest.SPEC_MAG));
    }

    @Test
    public void detectionMethodMovesSpectrumTypeOffHps() throws Exception {
        onEdt(() -> test.spectrumTypeCombo.setSelectedIndex(PitchTest.SPEC_HPS));
        // With the HPS spectrum shown, choosing FFT2 detection moves the spectrum off HPS to FFT2;
        // with the magnitude spectrum shown, choosing HPS detection leaves the spectrum as it is.
        onEdt(() -> test.detectMethodCombo.setSelectedIndex(PitchTest.DETECT_FFT2));
        assertEquals(PitchTest.SPEC_FFT2, test.spectrumTypeCombo.getSelectedIndex());
        onEdt(() -> test.spectrumTypeCombo.setSelectedIndex(PitchTest.SPEC_MAG));
        onEdt(() -> test.detectMethodCombo.setSelectedIndex(PitchTest.DETECT_HPS));
        assertEquals(PitchTest.SPEC_MAG, test.spectrumTypeCombo.getSelectedIndex());
        assertEquals(PitchDetector.HPS, test.pd.getDetectMethod());
    }

    @Test
    public void windowTypeAndZeroPad() throws Exception {
        onEdt(() -> test.winTypeCombo.setSelectedIndex(PitchTest.HAMM));
        assertEquals(PitchDetector.HAMM, test.pd.getWinType());
        onEdt(() -> test.zeroPadCheckBox.doClick());
        assertFalse(test.pd.getZeroPadEnabled());
        assertEquals(PitchDetector.HAMM, test.pd.getWinType());
        onEdt(() -> test.zeroPadCheckBox.doClick());
        assertTrue(test.pd.getZeroPadEnabled());
        onEdt(() -> test.winTypeCombo.setSelectedIndex(PitchTest.HANN));
        assertEquals(PitchDetector.HANN, test.pd.getWinType());
    }

    @Test
    public void windowSizeRestartsDetectorOrPutsSizeBack() throws Exception {
        //a second Enter stops the worker that the first one just started
        onEdt(() -> { test.winSizeField.postActionEvent(); test.winSizeField.postActionEvent(); });
        // 5000 is raised to 6144, and the field then shows the size in use; the reading at this
        // size is allowed 10 Hz of error.
        type(test.winSizeField, "5000");
        assertEquals(6144, test.pd.getWinSize());
        assertEquals("6144", test.winSizeField.getText());
        assertEquals(220, pitch(), 10);
        // A negative or non-numeric size is refused, and the field goes back to the size in use.
        type(test.winSizeField, "-5");
        assertEquals("6144", test.winSizeField.getText());
        type(test.winSizeField, "big");
        assertEquals("6144", test.winSizeField.getText());
        type(test.winSizeField, "20480");
        assertEquals(20480, test.pd.getWinSize());
    }

    @Test
    public void pauseFreezesPlotButNotPitch() throws Exception {
        onEdt(() -> test.pauseButton.doClick());
        assertEquals(PitchTest.RESUMESTR, test.pauseButton.getText());
        Thread.sleep(200);
        synchronized (test.wt) {
            Arrays.fill(test.wt.spectrum, -1);
        }
        // While paused, pitch readings keep coming but the marked spectrum stays unchanged.
        assertEquals(220, pitch(), 3);
        assertEquals(-1, test.wt.spectrum[100], 0);
        onEdt(() -> test.pauseButton.doClick());
        assertEquals(PitchTest.PAUSESTR, test.pauseButton.getText());
        pitch();
        pitch();
        assertTrue(test.wt.spectrum[100] >= 0);
    }

    @Test
    public void saveSpectrumWritesShownSpectrum() throws Exception {
        onEdt(() -> test.saveSpectrumButton.doClick());
        File[] saved = {};
        // Polls the working directory up to 50 times at 100 ms for a file named like
        // mag.spectrum.*.txt.
        for (int i = 0; i < 50 && saved.length == 0; i++) {
            Thread.sleep(100);
            saved = new File(".").listFiles((dir, name) -> name.matches("mag\\.spectrum\\..*\\.txt"));
        }
        assertEquals(1, saved.length);
        synchronized (test.wt) { //the worker writes the file while it holds this
        }
        String text = new String(Files.readAllBytes(saved[0].toPath()));
        // Deleted before the assertions, so a failure leaves no file behind.
        saved[0].delete();
        assertTrue(text, text.contains("SampleRate,       44100.0"));
        assertTrue(text, text.contains("\n10240, "));
    }

    @Test
    public void plotControls() throws Exception {
        SpectrumPlotPanel panel = test.plotPanel;
        type(panel.xTicsField, "eleven");
        assertEquals("11", panel.xTicsField.getText());
        type(panel.xMaxField, "1500");
        assertEquals(1500, panel.plot.getXMax(), 0);
        type(panel.yMaxField, "1");
        assertEquals(1, panel.plot.getYMax(), 0);
        // After auto-scaling, two fresh readings give the plot time to redraw; the tone's linear
        // magnitudes then reach above 100.
        onEdt(() -> panel.autoScaleButton.doClick());
        pitch();
        pitch();
        assertTrue(panel.plot.getYMax() > 100);
        // In decibels the same spectrum gives a Y range that dips below zero and stays under 100.
        onEdt(() -> panel.linLogCombo.setSelectedIndex(SpectrumPlotPanel.LOG));
        pitch();
        pitch();
        assertTrue(panel.plot.getYMin() < 0);
        assertTrue(panel.plot.getYMax() < 100);
        onEdt(() -> panel.linLogCombo.setSelectedIndex(SpectrumPlotPanel.LINEAR));
        type(panel.xMaxField, "2000");
    }
}
