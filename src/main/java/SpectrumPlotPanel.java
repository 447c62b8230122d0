/*
 * Wraps a SpectrumPlot in a Swing panel: the plot's canvas sits in the centre, and two rows of
 * text fields, a linear/log selector, an auto-scale button and a rounding checkbox sit below it.
 * Text-field listeners push parsed values into the plot's setters and then write the plot's
 * accepted value back into the field, so the field shows the limit the plot actually kept. Because
 * SpectrumPlot builds a new canvas object whenever its settings change, draw watches the plot's
 * canvas-updated flag and queues PlotCanvasUpdater on the Swing event thread to swap the new
 * canvas into the panel.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *
 * Panel showing a spectrum plot with controls for the axis ranges, tics and Y scale.
 *
 *
 */
public class SpectrumPlotPanel extends JPanel {
    
    /**
     * Width in columns of every numeric text field.
     */
    public static final int TEXTFIELDSIZE = 8;

    /**
     * Combo entries; their positions must match LINEAR and LOG, since LinLogListener compares the
     * selected index with LOG.
     */
    String   linLogStrings[] = {"Linear", "Log"};
    static final int LINEAR  = 0;
    static final int LOG     = 1;

    SpectrumPlot   plot;
    String         xLabel;
    String         yLabel;

    JTextField     xMaxField;
    JTextField     xMinField;
    JTextField     yMaxField;
    JTextField     yMinField;
    JTextField     xTicsField;
    JTextField     yTicsField;
    JComboBox      linLogCombo;
    JButton        autoScaleButton;
    JCheckBox      autoScaleRoundCheckBox;
    /**
     * Canvas panel currently added to this panel; PlotCanvasUpdater replaces it and keeps the one
     * it removed in oldPlotCanvas.
     */
    JPanel         plotCanvas;
    JPanel         oldPlotCanvas;
    JFrame         parentFrame;
    PlotCanvasUpdater plotCanvasListener;

    /**
     * Creates a new <code>SpectrumPlotPanel</code> instance.
     *
     * @param size a <code>Dimension</code> value
     * @param parentFrame a <code>JFrame</code> value
     */
    public SpectrumPlotPanel( float xMin, float xMax, int xTics,
			      float yMin, float yMax, int yTics,
			      Dimension size,
			      String xLabel,
			      String yLabel,
			      float maxFreq,
			      JFrame parentFrame ) {
	super();

	if ( parentFrame == null ) {
	    throw new IllegalArgumentException( "SpectrumPlotPanel constr: parentFrame == null" );
	}

	this.parentFrame = parentFrame;

	// The plot always starts on a linear Y scale, which matches the combo's initial LINEAR
	// selection. SpectrumPlot clamps xMin and xMax to the 0..maxFreq range, so the fields below
	// are filled from its getters instead of from the arguments.
	plot = new SpectrumPlot( xMin, xMax, xTics, yMin, yMax, yTics, maxFreq, false, xLabel, yLabel );

	PlotSizeListener sizeListener   = new PlotSizeListener();
	PlotTicsListener ticsListener   = new PlotTicsListener();

	setLayout( new BorderLayout() );

	// getCanvas also clears the plot's canvas-updated flag, so the first draw does not swap out
	// the canvas just built by the plot's constructor.
	plotCanvas = plot.getCanvas();

	plotCanvas.setPreferredSize( size );

	add( plotCanvas, BorderLayout.CENTER );

	JPanel boxes     = new JPanel( new GridLayout( 0, 1 ) );

	JPanel yRow      = new JPanel( new FlowLayout( FlowLayout.LEFT ) );

	JPanel xRow      = new JPanel( new FlowLayout( FlowLayout.LEFT ) );

	boxes.add( yRow );

	boxes.add( xRow );

	add( boxes, BorderLayout.SOUTH );
	
	yMinField = new JTextField( Float.toString( plot.getYMin() ) , TEXTFIELDSIZE );
	yMinField.addActionListener( sizeListener );
	yMinField.setEditable( true );
	yMinField.setHorizontalAlignment( SwingConstants.LEFT );
	JLabel yMinLabel = new JLabel( "Min Y: " );
	yMinLabel.setLabelFor( yMinField );
	yRow.add( yMinLabel );
	yRow.add( yMinField );
	
	yMaxField = new JTextField( Float.toString( plot.getYMax() ) , TEXTFIELDSIZE );
	yMaxField.addActionListener( sizeListener );
	yMaxField.setEditable( true );
	yMaxField.setHorizontalAlignment( SwingConstants.LEFT );
	JLabel yMaxLabel = new JLabel( "Max Y: " );
	yMaxLabel.setLabelFor( yMaxField );
	yRow.add( yMaxLabel );
	yRow.add( yMaxField );
	
	yTicsField = new JTextField( Integer.toString( plot.getYTics() ) , TEXTFIELDSIZE );
	yTicsField.addActionListener( ticsListener );
	yTicsField.setEditable( true );
	yTicsField.setHorizontalAlignment( SwingConstants.LEFT );
	JLabel yTicsLabel = new JLabel( "Y Tics: " );
	yTicsLabel.setLabelFor( yTicsField );
	yRow.add( yTicsLabel );
	yRow.add( yTicsField );
	
	xMinField = new JTextField( Float.toString( plot.getXMin() ) , TEXTFIELDSIZE );
	xMinField.addActionListener( sizeListener );
	xMinField.setEditable( true );
	xMinField.setHorizontalAlignment( SwingConstants.LEFT );
	JLabel xMinLabel = new JLabel( "Min X: " );
	xMinLabel.setLabelFor( xMinField );
	xRow.add( xMinLabel );
	xRow.add( xMinField );
	
	xMaxField = new JTextField( Float.toString( plot.getXMax() ) , TEXTFIELDSIZE );
	xMaxField.addActionListener( sizeListener );
	xMaxField.setEditable( true );
	xMaxField.setHorizontalAlignment( SwingConstants.LEFT );
	JLabel xMaxLabel = new JLabel( "Max X: " );
	xMaxLabel.setLabelFor( xMaxField );
	xRow.add( xMaxLabel );
	xRow.add( xMaxField );
	
	xTicsField = new JTextField( Integer.toString( plot.getXTics() ) , TEXTFIELDSIZE );
	xTicsField.addActionListener( ticsListener );
	xTicsField.setEditable( true );
	xTicsField.setHorizontalAlignment( SwingConstants.LEFT );
	JLabel xTicsLabel = new JLabel( "X Tics: " );
	xTicsLabel.setLabelFor( xTicsField );
	xRow.add( xTicsLabel );
	xRow.add( xTicsField );
	
	linLogCombo = new JComboBox( linLogStrings );
	// Selected before the listener is attached, so this call does not trigger an auto-scale
	// request.
	linLogCombo.setSelectedIndex(LINEAR);
	linLogCombo.setLightWeightPopupEnabled( false );
	linLogCombo.addActionListener( new LinLogListener() );
	JLabel linLogLabel = new JLabel( "Y Scale: " );
	linLogLabel.setLabelFor( linLogCombo );
	yRow.add( linLogLabel );
	yRow.add( linLogCombo );

	autoScaleButton = new JButton( "Auto-Scale Y" );
	autoScaleButton.addActionListener( new AutoScaleListener() );
	yRow.add( autoScaleButton );

	autoScaleRoundCheckBox = new JCheckBox( "Round Y Min/Max" );
	// Starts ticked to agree with SpectrumPlot's own default of rounding auto-scaled limits.
	autoScaleRoundCheckBox.setSelected( true );
	yRow.add( autoScaleRoundCheckBox );
    } 
    
    /**
     * draw
     * 
     * @param spectrum a <code>float[]</code> value
     */
    public void draw( float[] spectrum ) {
	// A canvas rebuilt inside plot.draw is only noticed on the following call, since the flag is
	// tested before drawing; the flag stays set until PlotCanvasUpdater.run calls getCanvas.
	if(plot.isCanvasUpdated() ) {
	    SwingUtilities.invokeLater( new PlotCanvasUpdater( parentFrame ) );
	}
	
	// With log scale on, plot.draw overwrites the caller's array between minIndex and maxIndex
	// with 20·log10 values, with values below 0.001 floored to the value for 0.001.
	plot.draw( spectrum );
    }

    /**
     * setMaxFreq
     *
     * @param maxFreq a <code>float</code> value
     */
    public void setMaxFreq( float maxFreq ) {
	plot.setMaxFreq( maxFreq );
    }
    
    public void setXLabel( String label ) {
	plot.setXLabel( label );
    }
    
    public void setYLabel( String label ) {
	plot.setYLabel( label );
    }

    public void autoScaleY() {
	plot.autoScaleY( autoScaleRoundCheckBox.isSelected() );
    }

    /**
     *
     * PlotSizeListener
     *
     */
    class PlotSizeListener implements ActionListener {

        /**
         * Handles the four limit fields. The setters clamp or silently ignore values (for example
         * a Y max not above the current Y min), so after any input, even an unparsable one, the
         * field is reset to the plot's value. For example, entering X max 30000 when maxFreq is
         * 20000 leaves the field showing 20000.0.
         */
        public void actionPerformed( ActionEvent e ) {
	    JTextField comp = ( JTextField ) e.getSource();
	    
	    try {
		float val = Float.parseFloat( comp.getText() );
		
		if ( comp == xMaxField ) {
		    plot.setXMax( val );
		} 
		else if ( comp == xMinField ) {
		    plot.setXMin( val );
		} 
		else if ( comp == yMaxField ) {
		    plot.setYMax( val );
		} 
		else if ( comp == yMinField ) {
		    plot.setYMin( val );
		} 
	    } // try
	    catch ( NumberFormatException ex ) {
		System.err.println( "PlotSizeListener: Bad number format" );
	    } // catch
	    
	    if ( comp == xMaxField ) {
		SwingUtilities.invokeLater( new JTextFieldUpdater( xMaxField, Float.toString( plot.getXMax() ) ) );
	    } 
	    else if ( comp == xMinField ) {
		SwingUtilities.invokeLater( new JTextFieldUpdater( xMinField, Float.toString( plot.getXMin() ) ) );
	    } 
	    else if ( comp == yMaxField ) {
		SwingUtilities.invokeLater( new JTextFieldUpdater( yMaxField, Float.toString( plot.getYMax() ) ) );
	    } 
	    else if ( comp == yMinField ) {
		SwingUtilities.invokeLater( new JTextFieldUpdater( yMinField, Float.toString( plot.getYMin() ) ) );
	    }
	}

    } //  PlotSizeListener

    /**
     *
     * PlotTicsListener
     *
     *
     */
    class PlotTicsListener implements ActionListener {

        /**
         * Handles the two tic fields; setXTics and setYTics ignore values of zero or less, so
         * typing 0 or -3 puts the previous tic count back in the field.
         */
        public void actionPerformed( ActionEvent e ) {
	    JTextField comp = ( JTextField ) e.getSource();
	    
	    try {
		int val = Integer.parseInt( comp.getText() );
		
		if ( comp == xTicsField ) {
		    plot.setXTics( val );
		} 
		else if ( comp == yTicsField ) {
		    plot.setYTics( val);
		}
	    } 
	    catch ( NumberFormatException ex ) {
		System.err.println( "PlotTicsListener: Bad integer format" );
	    }

	    if ( comp == xTicsField ) {
		SwingUtilities.invokeLater( new JTextFieldUpdater( xTicsField, Integer.toString( plot.getXTics() ) ) );
	    } 
	    else if ( comp == yTicsField ) {
		SwingUtilities.invokeLater( new JTextFieldUpdater( yTicsField, Integer.toString( plot.getYTics() ) ) );
	    }

	}

    } //  PlotTicsListener

    /**
     *
     * PlotCanvasUpdater
     *
     */
    class PlotCanvasUpdater implements Runnable {
	JFrame parentFrame;
	
	/**
	 * Creates a new <code>PlotCanvasUpdater</code> instance.
	 *
	 * @param parentFrame a <code>JFrame</code> value
	 */
	public PlotCanvasUpdater( JFrame parentFrame ) {
	    this.parentFrame = parentFrame;
	}

        /**
         * Runs on the event thread. The new canvas takes the old one's on-screen size as its
         * preferred size so pack keeps the plot the same size instead of shrinking it.
         */
        public void run() {
	    oldPlotCanvas = plotCanvas;
	    plotCanvas = plot.getCanvas();
	    plotCanvas.setPreferredSize( oldPlotCanvas.getSize(null) );

	    if ( oldPlotCanvas != null ) {
		remove( oldPlotCanvas );
	    } // if..

	    add( plotCanvas, BorderLayout.CENTER );
	    
	    // Re-lays out the whole frame so the swapped component is shown.
	    parentFrame.pack();

	    // Auto-scaling and setMaxFreq change limits without going through the fields, so all four
	    // limit fields are refreshed from the plot after each canvas swap.
	    SwingUtilities.invokeLater( new JTextFieldUpdater( xMaxField, Float.toString( plot.getXMax() ) ) );
	    SwingUtilities.invokeLater( new JTextFieldUpdater( xMinField, Float.toString( plot.getXMin() ) ) );
	    SwingUtilities.invokeLater( new JTextFieldUpdater( yMaxField, Float.toString( plot.getYMax() ) ) );
	    SwingUtilities.invokeLater( new JTextFieldUpdater( yMinField, Float.toString( plot.getYMin() ) ) );
	} // run...

    } // ... PlotCanvasUpdater
	  

    /**
     *
     * LinLogListener
     *
     */
    class LinLogListener implements ActionListener {
	
        public void actionPerformed( ActionEvent e ) {
	    JComboBox cb = ( JComboBox ) e.getSource();
            int newLinLog = cb.getSelectedIndex();

	    // Index 0 is LINEAR and 1 is LOG, so any other selection means linear.
	    plot.setLogEnabled( newLinLog == LOG );

	    // Log values are on a different scale from linear ones, so the Y range is re-fitted; the
	    // request only takes effect inside the next plot.draw.
	    plot.autoScaleY( autoScaleRoundCheckBox.isSelected() );
	    
	} // actionPerformed

    } // ... LinLogListener

    /**
     *
     * AutoScaleListener
     *
     */
    class AutoScaleListener implements ActionListener {
	
        /**
         * Only sets a flag in the plot; the next draw computes the Y min and max over the visible
         * bins, rounds them when the checkbox is ticked, and rebuilds the canvas.
         */
        public void actionPerformed( ActionEvent e ) {
	    plot.autoScaleY( autoScaleRoundCheckBox.isSelected() );
	} // actionPerformed

    } // ... AutoScaleListener

    /**
     * Sets a text field's contents later on the event thread; the text is captured when the
     * updater is created, not when it runs.
     */
    class JTextFieldUpdater implements Runnable {
	
	JTextField tf;
	String text;

	JTextFieldUpdater( JTextField tf, String text ) {
	    this.tf   = tf;
	    this.text = text;
	}

	public void run() { 
	    this.tf.setText( this.text );
	}
    }


}
