/*
 * Opens a mono 16-bit signed little-endian PCM capture line at 44100 Hz, wraps it in an
 * AudioInputStream for a PitchDetector, and builds a Swing window with a spectrum plot, the
 * detected pitch and analysis controls. A background WorkerThread loops: it asks the detector for
 * FFT info and posts the peak to the pitch field through invokeLater. Unless paused, it also fills
 * a reused float array with the magnitude, harmonic product or second FFT spectrum, draws it, and
 * can write it to a timestamped text file. Listeners on the event thread set shared fields
 * (paused, saveSpectrum, spectrumType, detectMethod) that the worker reads on each pass, and they
 * keep the spectrum type and the detection method matched. Changing the window size stops the
 * worker, builds a new detector on the same stream and starts a new worker.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PitchTest {
	
    JFrame frame;
    SpectrumPlot plot;
	SpectrumPlotPanel plotPanel;
    JTextField pitchField;
    JTextField winSizeField;
    JTextField delayField;
    JComboBox detectMethodCombo;
    JComboBox spectrumTypeCombo;
    JComboBox winTypeCombo;
    JButton pauseButton;
    JButton saveSpectrumButton;
    JCheckBox zeroPadCheckBox;
    Container contentPane;
    
    AudioFormat format;
    AudioInputStream ais;
    
    /**
     * The order must match HANN and HAMM, because the combo's selected index is stored directly in
     * winType.
     */
    String[] winTypes = {"Hanning", "Hamming",};
    static final int HANN = 0;
    static final int HAMM = 1;
    int winType = HANN;
	
	/**
	 * The order must match DETECT_HPS and DETECT_FFT2, since DetectMethodListener stores the
	 * selected index as the method.
	 */
	String[] detectMethods = {"HPS", "FFT2"};
	static final int DETECT_HPS  = 0;
	static final int DETECT_FFT2 = 1;
	int detectMethod = DETECT_HPS;

    /**
     * Default plot axes run from 0 to 4,000,000 on y and from 0 to 2000 on x, each with 11 ticks.
     */
    static final float DEFYMAX   = 4000000;
    static final float DEFYMIN   = 0;
    static final int   DEFYTICS  = 11;
    static final float DEFXMAX   = 2000;
    static final float DEFXMIN   = 0;
    static final int   DEFXTICS  = 11;
    static final Dimension DEFPLOTDIM = new Dimension(700, 400);
    
    float sampleRate = 44100; // Hz
    
    /**
     * spectrumTypes is the same array as yLabels, so one index from SPEC_MAG to SPEC_FFT2 selects
     * both the combo item and the y label, and xLabels uses the same index.
     */
    String yLabels[] =  {"Magnitude", "Harmonic Product", "FFT(Magnitude)"};
    String spectrumTypes[] = yLabels;
    String xLabels[] =  {"Frequency (Hz)",  "Frequency (Hz)",  "Frequency in Frequency Spectrum"};

    static final int SPEC_MAG  = 0;
    static final int SPEC_HPS  = 1;
    static final int SPEC_FFT2 = 2;
    
    int spectrumType = SPEC_MAG;

    static final String PAUSESTR = "Pause Plot";
    static final String RESUMESTR = "Start Plot";
    static final String SAVESPECSTR = "Save Spectrum";
    /**
     * Set on the event thread and read by the worker on each loop pass; the worker clears
     * saveSpectrum when it writes a file.
     */
    boolean paused = false;
    boolean saveSpectrum = false;
    
    static final String ENABLEZEROPADSTR  = "Enable Zero-Padding";
    static final String DISABLEZEROPADSTR = "Disable Zero-Padding";
    

    PitchDetector pd;
    
    /**
     * Replaced by a new thread whenever the window size changes, because a finished Thread cannot
     * be started again.
     */
    WorkerThread wt;
    
    
    
    
   
    /**
     * Builds the whole window on the Swing event thread.
     */
    public static void main(final String[] args) {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		new PitchTest();
	    }
	});
    }
    
    
    
    
    public PitchTest() {
	TargetDataLine line = null;
	int sampleSizeInBits = 16; // 8,16
	int channels = 1; // 1,2
	boolean bigEndian = false; // true,false
        sampleRate = 44100;
	// One channel of 16-bit samples gives a 2-byte frame, and the frame rate equals the sample
	// rate, so the line delivers 44100 frames, or 88200 bytes, per second.
	format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 
				 sampleRate, 
				 sampleSizeInBits, 
				 channels, 
				 sampleSizeInBits/8, 
				 sampleRate, 
				 bigEndian);
	// format is an AudioFormat object
	DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
	
	// Exits with status 1 when no capture line matches the format, before any window is built.
	if (!AudioSystem.isLineSupported(info)) {
	    System.err.println	("FAILED TO OBTAIN LINE");
	    System.exit(1);
	}

	try {
	    line = (TargetDataLine) AudioSystem.getLine(info);
	    line.open(format); 
	    // The line is started before it is wrapped, so the stream has data to read once the
	    // detector starts capturing.
	    line.start();
	} catch (LineUnavailableException ex) {
	    System.err.println("Line Unavailable");
	    System.exit(1);
	}
	ais = new AudioInputStream(line);
	System.out.println("LINE: "+line);
	// The format is read back from the stream, and that value is the one printed here and later
	// written into saved spectrum files.
	format = ais.getFormat();
	System.out.println(format);
	System.out.println("FrameRate:        "+format.getFrameRate());
	System.out.println("FrameSize:        "+format.getFrameSize());
	System.out.println("SampleRate:       "+format.getSampleRate());
	System.out.println("SampleSizeInBits: "+format.getSampleSizeInBits());
	System.out.println("IsBigEndian:      "+format.isBigEndian());
	
	try {
	    // The detector may reject the stream's format, in which case the program prints the
	    // exception and exits.
	    pd = new PitchDetector(ais);
	} catch (UnsupportedAudioFormatException e) {
	    System.err.println(e);
	    System.exit(1);
	}
        // The worker is created before the frame so the close handler can stop it, but it is
        // started only after the window is shown.
        wt = new WorkerThread(this);
	
	frame = new JFrame("Pitch Detector Test");
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // stopCapture blocks until the worker's loop ends and it has called the
                    // detector's stopCapture.
                    if (wt != null) { wt.stopCapture(); }
		    System.out.println("Window Closing!\nExiting!");
		    System.exit(0);
		}
	    });
	
	contentPane = frame.getContentPane();
	contentPane.setLayout(new BorderLayout());

	// The last numeric argument is half the sample rate, 22050 Hz, used as the plot's maximum
	// frequency.
	plotPanel = new SpectrumPlotPanel(DEFXMIN,  DEFXMAX,  DEFXTICS,
					  DEFYMIN,  DEFYMAX,  DEFYTICS,
					  DEFPLOTDIM,
					  xLabels[spectrumType],
					  yLabels[spectrumType], (sampleRate/2), 
                                          frame);
	contentPane.add(plotPanel, BorderLayout.CENTER);
	JPanel textPanel = new JPanel(new GridLayout(0,1));
	contentPane.add(textPanel, BorderLayout.SOUTH);

	JPanel textPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	textPanel.add(textPanel1);

	JPanel textPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	textPanel.add(textPanel2);

	pitchField = new JTextField("", 8);
	pitchField.setEditable(false);
	pitchField.setHorizontalAlignment(JTextField.LEFT);

	JLabel pitchLabel = new JLabel("Pitch: ");
	pitchLabel.setLabelFor(pitchField);
	textPanel1.add(pitchLabel);
	textPanel1.add(pitchField);

	spectrumTypeCombo = new JComboBox(spectrumTypes);
	spectrumTypeCombo.setSelectedIndex(spectrumType);	
	spectrumTypeCombo.setLightWeightPopupEnabled(false);
	spectrumTypeCombo.addActionListener(new SpectrumTypeListener());
	JLabel spectrumTypeLabel = new JLabel("Spectrum Type: ");
	spectrumTypeLabel.setLabelFor(spectrumTypeCombo);
	textPanel1.add(spectrumTypeLabel);
	textPanel1.add(spectrumTypeCombo);
	
	pauseButton = new JButton(PAUSESTR);
	pauseButton.addActionListener(new PauseListener());
	textPanel1.add(pauseButton);
	
	saveSpectrumButton = new JButton(SAVESPECSTR);
	// Only sets a flag; the worker writes the next spectrum it draws and then clears the flag, so
	// one click saves one file.
	saveSpectrumButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    saveSpectrum = true;
		}
	    });
	textPanel1.add(saveSpectrumButton);

	winTypeCombo = new JComboBox(winTypes);
	winTypeCombo.setSelectedIndex(winType);
	winTypeCombo.setLightWeightPopupEnabled(false);
	// Maps the combo index to the detector's window constants; any other index leaves the detector
	// unchanged.
	winTypeCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JComboBox jcb = (JComboBox) e.getSource();
		    winType = jcb.getSelectedIndex();
		    if (winType == HANN) {
			pd.setWinType(PitchDetector.HANN);
		    } else if (winType == HAMM) {
			pd.setWinType(PitchDetector.HAMM);
		    }
		}
	    });
	JLabel winTypeLabel = new JLabel("Window Type: ");
	winTypeLabel.setLabelFor(winTypeCombo);
	textPanel2.add(winTypeLabel);
	textPanel2.add(winTypeCombo);
	
	// Shows the detector's current window size; entries take effect when the user presses Enter in
	// the field.
	winSizeField = new JTextField(Integer.toString(pd.getWinSize()), 8);
	winSizeField.addActionListener(new WinSizeListener());
	winSizeField.setEditable(true);
	winSizeField.setHorizontalAlignment(JTextField.LEFT);
	JLabel winSizeLabel = new JLabel("Window Size: ");	
	winSizeLabel.setLabelFor(winSizeField);
	textPanel2.add(winSizeLabel);
	textPanel2.add(winSizeField);
	
	// The checkbox starts out in the detector's current zero-padding state.
	zeroPadCheckBox = new JCheckBox("Zero Pad Window", pd.getZeroPadEnabled());
	zeroPadCheckBox.addActionListener(new ZeroPadListener());
	textPanel2.add(zeroPadCheckBox);

	detectMethodCombo = new JComboBox(detectMethods);
	detectMethodCombo.setSelectedIndex(detectMethod);
	detectMethodCombo.setLightWeightPopupEnabled(false);
	detectMethodCombo.addActionListener(new DetectMethodListener());
	JLabel detectMethodLabel = new JLabel("Detection Method: ");
	detectMethodLabel.setLabelFor(detectMethodCombo);
	textPanel2.add(detectMethodLabel);
	textPanel2.add(detectMethodCombo);
    
	
	
	frame.pack();
	frame.setVisible(true);
	
	// Started last, so pitchField, plotPanel and the combos it reads already exist.
	wt.start();

    }
    
    
    
    
    /**
     * Accepts only positive integers. A non-number such as "abc" throws NumberFormatException,
     * which is ignored, and "0" or "-5" skip the rebuild; in both cases the field is reset to the
     * current size.
     */
    class WinSizeListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    int winSize = 0;
	    try {
		winSize = Integer.parseInt(winSizeField.getText());
		if (winSize > 0) {
		    // Waits until the old worker has left its loop and stopped the detector's capture, so
		    // the old detector is no longer reading ais when the new one is built on it.
		    wt.stopCapture();
		    try {
			// The new detector takes over the old one's detection method and zero-padding setting.
			pd = new PitchDetector(ais, winSize, pd.getDetectMethod(), pd.getZeroPadEnabled());
		    } catch (UnsupportedAudioFormatException ex) {
			System.err.println(ex);
			System.exit(1);
		    }
		    // A finished Thread cannot be restarted, so a new worker is created for the new
		    // detector.
		    wt = new WorkerThread(PitchTest.this);
		    wt.start();
		}
	    } catch (NumberFormatException ex) { };
	    // Queued after any rebuild, so the field shows the size the detector actually uses,
	    // whether or not the input was accepted.
	    SwingUtilities.invokeLater(new JTextFieldUpdater(winSizeField, 
				Integer.toString(pd.getWinSize())));
	}
    }
    

    class PauseListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    // While paused, the worker still updates the pitch field but skips fetching and drawing
	    // spectra.
	    paused = !paused;
	    if (paused) {
		pauseButton.setText(RESUMESTR);
	    } else {
		pauseButton.setText(PAUSESTR);
	    }
	}
    }
    
    class SpectrumTypeListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    int oldSpectrumType = spectrumType;

	    JComboBox jcb = (JComboBox) e.getSource();
	    spectrumType = jcb.getSelectedIndex();
	    plotPanel.setXLabel(xLabels[spectrumType]);
	    plotPanel.setYLabel(yLabels[spectrumType]);
	    if (spectrumType == SPEC_FFT2) {
		// The FFT2 plot spans a quarter of the sample rate, 11025 Hz at 44100, while the other
		// spectra span half, 22050 Hz.
		plotPanel.setMaxFreq(sampleRate*0.25f);
	    } else {
		plotPanel.setMaxFreq(sampleRate*0.5f);
	    }

	    // FFT2 and HPS spectra need the matching detection method. setSelectedIndex fires
	    // DetectMethodListener, which passes the method to the detector. The magnitude spectrum
	    // works with either method, so it changes nothing.
	    if ((spectrumType == SPEC_FFT2) && (detectMethod != DETECT_FFT2)) {
		detectMethod = DETECT_FFT2;
		detectMethodCombo.setSelectedIndex(detectMethod);
	    } else if ((spectrumType == SPEC_HPS) && (detectMethod != DETECT_HPS)){
		detectMethod = DETECT_HPS;
		detectMethodCombo.setSelectedIndex(detectMethod);
	    }
	    
	    // Rescales only on a real change, not when the same item is chosen again.
	    if (spectrumType != oldSpectrumType) {
		plotPanel.autoScaleY();
	    }
	}
    }

    class DetectMethodListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    System.out.println("updating detection method");
	    JComboBox jcb = (JComboBox) e.getSource();
	    detectMethod = jcb.getSelectedIndex();    
	    
	    if (detectMethod == DETECT_HPS) {
		pd.setDetectMethod(PitchDetector.HPS);
	    } else if (detectMethod == DETECT_FFT2) {
		pd.setDetectMethod(PitchDetector.FFT2);
	    }

	    // The magnitude spectrum is kept with either method; an HPS or FFT2 view is switched to
	    // match the new method, and setSelectedIndex fires SpectrumTypeListener to update labels
	    // and range.
	    if ((detectMethod == DETECT_HPS) && (spectrumType != SPEC_HPS) && (spectrumType != SPEC_MAG)) {
		spectrumType = SPEC_HPS;
		spectrumTypeCombo.setSelectedIndex(spectrumType);
	    } else if ((detectMethod == DETECT_FFT2) && (spectrumType != SPEC_FFT2) && (spectrumType != SPEC_MAG)) {
		spectrumType = SPEC_FFT2;
		spectrumTypeCombo.setSelectedIndex(spectrumType);
	    }
	}
    }
 
    class ZeroPadListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // The box is then set to what the detector reports, so it always shows the detector's
	    // actual state.
	    pd.setZeroPadEnabled(zeroPadCheckBox.isSelected());
	    zeroPadCheckBox.setSelected(pd.getZeroPadEnabled());
	}
    }
    
  /**
   * Wraps a text update as a Runnable, so code running off the event thread can pass it to
   * invokeLater.
   */
  class JTextFieldUpdater implements Runnable {
    JTextField tf;
    String text;
    
    JTextFieldUpdater(JTextField jtf, String s) {
      tf = jtf;
      text = s;
    }
    
    public void run() {
      tf.setText(text);
    }
  }

  /**
   * Static nested thread that reaches the window's fields and detector through an explicit
   * PitchTest reference.
   */
  static class WorkerThread extends Thread {
    /**
     * Delays are in milliseconds from 0 to 2000; the default of 0 makes each pass sleep for 0 ms.
     */
    public static final long DEFDELAY = 0;
    public static final long MINDELAY = 0;
    public static final long MAXDELAY = 2000;

    /**
     * volatile so the loop sees the write made by stopCapture on another thread.
     */
    volatile boolean stop;
    /**
     * Reused across passes and reallocated only when the detector's FFT size changes.
     */
    float[] spectrum;
    long delay;
    private final PitchTest pitchTest;

    WorkerThread(PitchTest pitchTest) {
      super("WorkerThread");
      this.pitchTest = pitchTest;
      stop = false;
      delay = DEFDELAY;
    }

    /**
     * Out-of-range values are ignored without notice; for example, 3000 leaves the delay as it
     * was.
     */
    public void setDelay(long millis) {
      if ((millis >= MINDELAY) && (millis <= MAXDELAY)) {
          delay = millis;
      }
    }

    public long getDelay() {
      return delay;
    }

    public void run() {
      // Capture starts here, on the worker thread, and is stopped only after the loop exits.
      pitchTest.pd.startCapture();
      FFTInfo fftData;
      while (! stop) {
          // A null result shows the text "null" in the pitch field instead of a peak.
          fftData = pitchTest.pd.getFFTInfo();
	  if (fftData == null) {
	      SwingUtilities.invokeLater(pitchTest.new JTextFieldUpdater(pitchTest.pitchField, "null"));
	  } else {
	      SwingUtilities.invokeLater(pitchTest.new JTextFieldUpdater(pitchTest.pitchField, Float.toString(fftData.getPeak())));
	  }

	  if (! pitchTest.paused) {
              // Synchronizes on this thread object, the same monitor that stopCapture waits on.
              synchronized (this) {
                  // FFT1 (Magnitude) Spectrum
                  if (pitchTest.spectrumType == SPEC_MAG) {
                      // If spectrum array is not initialized or not of the right size, then initialize it.
                      if ((spectrum == null) || (spectrum.length != pitchTest.pd.getFFT1Size())) {
                          // Magnitude and HPS spectra use the detector's first FFT size.
                          spectrum = new float[pitchTest.pd.getFFT1Size()];
                      }
                      // Get spectrum data from FFT1
                      if (pitchTest.pd.getFFT1Data(spectrum) != spectrum) {
                          // The getters signal success by returning the same array they were
                          // given; anything else is reported and nothing is drawn.
                          System.err.println("ERROR getting spectrum data from PitchDetector "+
                                             spectrum.length+" "+pitchTest.pd.getFFT1Size());
                      } else {
                          // Plot spectrum data
                          pitchTest.plotPanel.draw(spectrum);      
                          if (pitchTest.saveSpectrum) {
                              saveSpectrum();
                          }
                      }
                  }
                  // Harmonic Product Spectrum (PitchDetector detection method HPS)
                  else if ((pitchTest.spectrumType == SPEC_HPS) && (pitchTest.pd.getDetectMethod() == PitchDetector.HPS)) {
                      // If spectrum array is not initialized or not of the right size, then initialize it.
                      if ((spectrum == null) || (spectrum.length != pitchTest.pd.getFFT1Size())) {
                          // This branch runs only if the detector's own method is also HPS;
                          // otherwise nothing is drawn on this pass.
                          spectrum = new float[pitchTest.pd.getFFT1Size()];
                      }
                      // Get harmonic product spectrum data
                      if (pitchTest.pd.getHPS(spectrum) != spectrum) {
                          System.err.println("ERROR getting spectrum data from PitchDetector "+
                                             spectrum.length+" "+pitchTest.pd.getFFT1Size());
                      } else {
                          // Plot spectrum data
                          pitchTest.plotPanel.draw(spectrum);      
                          if (pitchTest.saveSpectrum) {
                              saveSpectrum();
                          }
                      }
                  }
                  // FFT2 (FFT of Magnitude, PitchDetector detection method FFT2)
                  else if ((pitchTest.spectrumType == SPEC_FFT2) && (pitchTest.pd.getDetectMethod() == PitchDetector.FFT2)) {
                      // If spectrum array is not initialized or not of the right size, then initialize it.
                      if ((spectrum == null) || (spectrum.length != pitchTest.pd.getFFT2Size())) {
                          // The FFT2 spectrum uses its own, separate size.
                          spectrum = new float[pitchTest.pd.getFFT2Size()];
                      }
                      // Get spectrum data from FFT2
                      if (pitchTest.pd.getFFT2Data(spectrum) != spectrum) {
                          // Calls getFFT2Data a second time just to report whether it returned
                          // null.
                          System.err.println("pd.getFFT2Data(spectrum) == null: "+((pitchTest.pd.getFFT2Data(spectrum) == null)));
                          System.err.println("ERROR getting spectrum data from PitchDetector "+
                                             spectrum.length+" "+pitchTest.pd.getFFT2Size());
                      } else {
                          // Plot spectrum data
                          pitchTest.plotPanel.draw(spectrum);
                          if (pitchTest.saveSpectrum) {
                              saveSpectrum();
                          }
                      }
                  } 
                  
                  
              } // end synchronized
          } // end if (! paused)
          // An interrupt only cuts the sleep short; the loop exits only when stop is set.
          try {
              sleep(delay);
          } catch (InterruptedException e) {}
      } // end while (! stop)
      // The detector is stopped before notifyAll, so a caller returning from stopCapture finds
      // capture already ended.
      pitchTest.pd.stopCapture();
      synchronized (this) {
          notifyAll();      
      }
      System.out.println("Worker Thread Exiting");
    }

    /**
     * Sets the flag, then blocks the caller until the thread has ended. If the thread was never
     * started, isAlive is false and the method returns at once.
     */
    public void stopCapture() {
        stop = true;
        synchronized (this) {
            try {
                //the thread notifies this when it ends, too
                while (isAlive()) {
                    // wait releases the monitor, so the worker can still enter its synchronized
                    // blocks, finish its pass and reach notifyAll.
                    wait();
                }
            } catch (InterruptedException e) {
                System.err.println("WorkerThread.stopCapture() interrupted before being notified of completion");
            }
        }
    }
      
      private void saveSpectrum() {
	    // Cleared first, so a file that fails to write is not retried on later passes.
	    pitchTest.saveSpectrum = false;
	    if (spectrum == null) {
		return;
	    }
	    Date now = new Date();
	    
	    // Stays "ERROR" only if spectrumType matches none of the three constants.
	    String spectrumTypeStr = "ERROR";
	    if (pitchTest.spectrumType == SPEC_MAG) {
		spectrumTypeStr = "mag";
	    } else if (pitchTest.spectrumType == SPEC_HPS) {
		spectrumTypeStr = "hps";
	    } else if (pitchTest.spectrumType == SPEC_FFT2) {
		spectrumTypeStr = "fft2";
	    }
	    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd.HH.mm.ss");
	    // The name is the type prefix, ".spectrum.", then year.month.day.hour.minute.second and
	    // ".txt", in the working directory; two saves in the same second use the same name and the
	    // second replaces the first.
	    String filename = spectrumTypeStr+".spectrum."+formatter.format(now)+".txt";
	    try {
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
		out.println(filename);
		out.println();
		out.println("FrameRate,        " + pitchTest.format.getFrameRate());
		out.println("FrameSize,        " + pitchTest.format.getFrameSize());
		out.println("SampleRate,       " + pitchTest.format.getSampleRate());
		out.println("SampleSizeInBits, " + pitchTest.format.getSampleSizeInBits());
		out.println("IsBigEndian,      " + pitchTest.format.isBigEndian()); 
		out.println();
		// Each line holds a bin index and its value, separated by a comma; the index is a bin
		// number, not a frequency in Hz.
		for (int i = 0; i < spectrum.length; i++) {
		    out.println(i + ", "+spectrum[i]);
		}
		out.close();
		System.out.println("Spectrum Data written to file:\n"+filename);
	    } catch (IOException e) {
		System.err.println("IOException writing Spectrum Data to file:\n"+filename);
	    }
	}

  } // end class WorkerThread
    
    
    
}
