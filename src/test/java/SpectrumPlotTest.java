/*
 * Checks SpectrumPlot's Y auto-scaling in linear and decibel modes, and that its canvas paints
 * axes and a curve, using 101-bin spectra with one peak.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

public class SpectrumPlotTest {

    static SpectrumPlot plot() {
        return new SpectrumPlot(0, 900, 11, 0, 1, 11, 1000, false, "Frequency (Hz)", "Magnitude");
    }

    /** 101 bins over 0 to 1000 Hz: the peak at bin 50, the rest elsewhere. */
    static float[] spectrum(float rest, float peak) {
        float[] s = new float[101];
        java.util.Arrays.fill(s, rest);
        s[50] = peak;
        return s;
    }

    @Test
    public void autoScalesYToTheDrawnRange() {
        SpectrumPlot plot = plot();
        // With autoScaleY(false) the Y range is exactly the drawn minimum and maximum, 0.5 and
        // 100; with true, the floor becomes 0 and the 3e10 peak becomes the maximum.
        plot.autoScaleY(false);
        plot.draw(spectrum(0.5f, 100));
        assertEquals(0.5f, plot.getYMin(), 0);
        assertEquals(100, plot.getYMax(), 0);
        plot.autoScaleY(true);
        plot.draw(spectrum(0.4f, 3e10f));
        assertEquals(0, plot.getYMin(), 0);
        assertEquals(3e10f, plot.getYMax(), 0);
    }

    @Test
    public void logModeDrawsDecibels() {
        SpectrumPlot plot = plot();
        plot.setLogEnabled(true);
        plot.autoScaleY(true);
        float[] s = spectrum(0.5f, 100);
        plot.draw(s);
        // Drawing converts the array in place: 20·log10(100) is 40 dB, and 0.5 gives about -6.02
        // dB, which is expected as -6.
        assertEquals(40, s[50], 1e-4);
        assertEquals(-6, plot.getYMin(), 0);
        assertEquals(40, plot.getYMax(), 0);
        //all of it below the old Y range
        plot.autoScaleY(true);
        // 0.001 and 0.1 are -60 and -20 dB, so the Y range follows the data all the way down.
        plot.draw(spectrum(0.001f, 0.1f));
        assertEquals(-60, plot.getYMin(), 0);
        assertEquals(-20, plot.getYMax(), 0);
    }

    /** The canvas paints black axes and labels and a coloured curve on white. */
    @Test
    public void paintsAxesAndCurve() {
        SpectrumPlot plot = plot();
        plot.draw(spectrum(0.5f, 100));
        JPanel canvas = plot.getCanvas();
        canvas.setSize(400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        canvas.paint(image.getGraphics());
        int black = 0, coloured = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                int rgb = image.getRGB(x, y) & 0xffffff;
                if (rgb == 0) {
                    black++;
                } else if (rgb != 0xffffff && (rgb >> 16) != ((rgb >> 8) & 0xff)) {
                    coloured++;
                }
            }
        }
        assertEquals(0xffffff, image.getRGB(0, 0) & 0xffffff);
        assertTrue("black pixels: " + black, black > 500);
        assertTrue("curve pixels: " + coloured, coloured > 50);
    }
}
