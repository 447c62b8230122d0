import java.util.Properties;

import javax.swing.JPanel;

import jcckit.util.ConfigParameters;
import jcckit.util.PropertiesBasedConfigData;

/**
 *
 *
 * SpectrumPlot
 *
 *
 */
public class SpectrumPlot {
    // min and max X and Y values for the plot
    float xMax;
    float xMin;
    float yMax;
    float yMin;
    float maxFreq;
    float minFreq = 0.0f;
    
    // bin width
    float binWidth;
    // number of bins
    int   spectrumSize;
    // min and max spectrum indexes
    int   minIndex;
    int   maxIndex;
    
    // number of X tics
    int   xTics;
    // number of Y tics
    int   yTics;
    
    // log Y scale enabled ?
    boolean logEnabled;
    boolean autoScaleY = true;
    boolean autoScaleRound = true;
    
    boolean callUpdateCanvas = true;
    boolean canvasUpdated    = false;
    
    Properties            canvasProps  = new Properties();
    ConfigParameters      canvasConfig = new ConfigParameters( new PropertiesBasedConfigData( canvasProps ) );
    SpectrumPlotCanvas    canvas;
    String                xLabel;
    String                yLabel;

    /**
     *
     * SpectrumPlot
     *
     * @param xMin minimum X value, must be >= minFreq
     * @param xMax max X value, must be <= maxFreq
     * @param xTics number of tics in the X direction
     * @param yMin minimum Y value
     * @param yMax max Y value
     * @param yTics number of tics in the Y direction
     * @param maxFreq maximum fequency represented by the spectrum data.
     */
    public SpectrumPlot( float xMin, float xMax, int xTics,
			 float yMin, float yMax, int yTics,
			 float maxFreq,
			 boolean logEnabled,
			 String xLabel,
			 String yLabel ) {
	// xMin is pulled up to minFreq and xMax down to maxFreq before the range check, so an
	// out-of-range request is clamped rather than rejected.
	if ( xMin < minFreq ) {
	    xMin = minFreq;
	}
	
	if ( xMax > maxFreq ) {
	    xMax = maxFreq;
	}
	
	// Checked after clamping: a range lying wholly above maxFreq collapses to xMin >= xMax and is
	// rejected here.
	if ( xMin >= xMax ) {
	    throw new IllegalArgumentException( "SpectrumPlot.constr: xMin >= yMax" );
	}
	
	if ( yMax <= yMin ) {
	    throw new IllegalArgumentException( "SpectrumPlot.constr: yMax <= yMin" );
	}
	
	if ( xTics < 0 ) {
	    throw new IllegalArgumentException( "SpectrumPlot.constr: xTics < 0" );
	}
	
	if ( yTics < 0 ) {
	    throw new IllegalArgumentException( "SpectrumPlot.constr: yTics < 0" );
	}
	
	this.xMin       = xMin;
	this.xMax       = xMax;
	this.xTics      = xTics;
	this.yMin       = yMin;
	this.yMax       = yMax;
	this.yTics      = yTics;
	this.maxFreq    = maxFreq;
	this.logEnabled = logEnabled;
	this.xLabel     = xLabel;
	this.yLabel     = yLabel;
	
	// Initial bin count only; the first draw() with an array of another length replaces it and
	// recomputes the bin width and indexes.
	spectrumSize = 1024;

	// Must run before initCanvas(), because the canvas is built from minIndex, maxIndex and
	// binWidth.
	updateFreqRes();

	initCanvas();
    }
    
    /**
     * updateFreqRes
     *
     */
    private synchronized void updateFreqRes() {
	// Frequency width of one bin, e.g. maxFreq 22050 over 1024 bins gives about 21.53 per bin.
	binWidth = maxFreq/spectrumSize;
	
	updateMinIndex();
	updateMaxIndex();
    }

    /**
     * updateMinIndex
     */
    private synchronized void updateMinIndex() {
	// Truncates toward zero, e.g. xMin 100 with binWidth 21.53 gives bin 4. The result is clamped
	// to 0..spectrumSize-1.
	minIndex = ( int ) ( xMin/binWidth );
	if ( minIndex < 0 ) {
	    System.err.println( "ERROR: SpecrumPlot.draw: xMin: " + xMin + " minIndex: " + minIndex + " < 0" );
	    minIndex = 0;
	} // if...
	
	if ( minIndex >= spectrumSize ) {
	    System.err.println( "ERROR: SpecrumPlot.draw: xMin: " + xMin + " minIndex: " + minIndex + " is >= spectrumSize of " + spectrumSize );
	    minIndex = spectrumSize - 1;
	} // if...

	// Marks the canvas as stale so the next draw() rebuilds it.
	callUpdateCanvas = true;
    }
    
    /**
     * updateMaxIndex
     */
    private synchronized void updateMaxIndex() {
	// With xMax equal to maxFreq this gives spectrumSize itself, e.g. 22050/21.53 = 1024, which
	// the check below clamps to 1023.
	maxIndex = ( int ) ( xMax/binWidth );
	if ( maxIndex < 0 ) {
	    System.err.println( "ERROR: SpecrumPlot.draw: xMax: " + xMax + " maxIndex: " + maxIndex + " < 0" );
	    maxIndex = 0;
	} // if...
	
	if ( maxIndex >= spectrumSize ) {
	    System.err.println( "ERROR: SpecrumPlot.draw: xMax: " + xMax + " maxIndex: " + maxIndex + " is >= spectrumSize of " + spectrumSize );
	    maxIndex = spectrumSize - 1;
	} // if...

	callUpdateCanvas = true;
    }

    /**
     * draw
     * 
     * @param spectrum a <code>float[]</code> value
     */
    public synchronized void draw( float[] spectrum ) {
	// if spectrum length has changed then update plot
	if ( spectrum.length != spectrumSize ) {
	    // Keeps binWidth and the indexes matched to the array actually passed, so draw() never
	    // reads past its end.
	    updateSpectrumSize( spectrum.length );
	}


	// Converts the caller's array in place to 20*log10, only between minIndex and maxIndex. Values
	// below 0.001 are floored to -60, e.g. 1.0 becomes 0 and 10 becomes 20.
	if ( logEnabled ) {
	    for ( int i = minIndex; i <= maxIndex; i++ ) {
		if ( spectrum[ i ] < .001f ) {
		    spectrum[ i ] = 20.0f*( float ) ( Math.log( .001f )/Math.log( 10.0 ) );
		} 
		else {
		    spectrum[ i ] = 20.0f*( float ) ( Math.log( spectrum[ i ] )/Math.log( 10.0 ) );
		} // else...
	    } // for...
	} // if...
	
	// update Y axis
	if ( autoScaleY ) {
	    // Auto-scaling is one-shot: it uses this frame only, and autoScaleY(boolean) must be
	    // called again to repeat it.
	    autoScaleY = false;
	    float max = spectrum[ minIndex ];
	    float min = spectrum[ minIndex ];

	    for ( int i = minIndex + 1; i <= maxIndex; i++ ) {
		if ( spectrum[ i ] > max ) {
		    max = spectrum[ i ];
		} 
		if ( spectrum[ i ] < min ) {
		    min = spectrum[ i ];
		} // if...
	    } // for...
	    
	    if ( max == Float.POSITIVE_INFINITY ) {
		System.err.println( "max == Float.POSITIVE_INFINITY" );
	    } // if...

	    // True only for positive infinity, which is clamped so yMax stays finite. Negative
	    // infinity in min is only reported.
	    if ( max > Float.MAX_VALUE ) {
		System.err.println( "max > Float.MAX_VALUE" );
		max = Float.MAX_VALUE;
	    } // if...
	    
	    if ( min == Float.NEGATIVE_INFINITY ) {
		System.err.println( "min == Float.NEGATIVE_INFINITY" );
	    } // if...

	    // Math.rint rounds to the nearest integer, with ties to even. If max and min round to the
	    // same integer, the setters below reject the collapsed range.
	    if ( autoScaleRound ) {
		max = ( float ) Math.rint( max );
		min = ( float ) Math.rint( min );
	    }

	    // Each Y setter ignores a value not strictly beyond the other bound. Setting max first
	    // lets a new min above the old yMax be accepted.
	    this.setYMax( max );
	    this.setYMin( min );
	    // again, for a max that was below the old yMin
	    this.setYMax( max );

	    callUpdateCanvas = true;
	} // if...
	
	// The canvas is rebuilt only when some setting changed since the last rebuild.
	if ( callUpdateCanvas ) {
	    updateCanvas();
	} // if


	canvas.draw( spectrum );
    }
    
    /**
     * setMaxFreq
     *
     * @param maxFreq a <code>float</code> value
     */
    public synchronized void setMaxFreq( float maxFreq ) {
	// A non-positive value would make binWidth zero or negative and the index division
	// meaningless.
	if ( maxFreq <= 0.0f ) {
	    throw new IllegalArgumentException( "SpectrumPlot.setMaxFreq: maxFreq <= 0" );
	}

	this.maxFreq = maxFreq;

	if ( xMax > maxFreq ) {
	    xMax = maxFreq;
	} // if..
	
	// Example: maxFreq 500 with xMin 800 gives xMax 500 and xMin 499, never below minFreq.
	if ( xMin >= maxFreq ) {
	    xMin = Math.max( minFreq, xMax - 1 );
	} // if.
	
	updateFreqRes();
    }

    /**
     * updateSpectrumSize
     *
     * @param size an <code>int</code> value
     */
    private synchronized void updateSpectrumSize( int size ) {
	if ( size <= 0 ) {
	    throw new IllegalArgumentException( "SpectrumPlot.updateSpectrumSize: spectrumSize <= 0" );
	}

	spectrumSize = size;

	updateFreqRes();

	callUpdateCanvas = true;
    }

    //
    // Set the min, max and tic values of the X and Y axis.
    // if the min or max value is outside of the range then it is 
    // set to the min or max.

    /**
     * setXMin
     *
     * @param min a <code>float</code> value
     */
    public synchronized void setXMin( float min ) {
	// A value not below xMax is ignored. The index is recomputed either way.
	if ( min < minFreq ) {
	    min = minFreq;
	} // if...

	if ( min < xMax ) {
	    xMin = min;
	} 

	updateMinIndex();

	callUpdateCanvas = true;
    }
    
    /**
     * setXMax
     *
     * @param max a <code>float</code> value
     */
    public synchronized void setXMax( float max ) {
	// A value not above xMin is ignored. The index is recomputed either way.
	if ( max > maxFreq ) {
	    max = maxFreq;
	}

	if ( max > xMin ) {
	    xMax = max;
	}

	updateMaxIndex();

	callUpdateCanvas = true;
    }
    
    /**
     * setXTics
     *
     * @param tics an <code>int</code> value
     */
    public synchronized void setXTics( int tics ) {
	// Only positive counts are accepted; others keep the current value.
	if ( tics > 0 ) {
	    xTics = tics;
	} // if...
	
	callUpdateCanvas = true;
    }
    
    /**
     * setYMin
     *
     * @param min a <code>float</code> value
     */
    public synchronized void setYMin( float min ) {
	// Rejected unless strictly below yMax; the old yMin stays.
	if ( min < yMax ) {
	    yMin = min;
	}
	
	callUpdateCanvas = true;
    }

    /**
     * setYMax
     *
     * @param max a <code>float</code> value
     */
    public synchronized void setYMax( float max ) {

	if ( max > yMin ) {
	    yMax = max;
	}
	
	callUpdateCanvas = true;
    }
    
    /**
     * setYTics
     *
     * @param tics an <code>int</code> value
     */
    public synchronized void setYTics( int tics ) {
	if ( tics > 0 ) {
	    yTics = tics;
	} // if...
	
	callUpdateCanvas = true;
    }

    /**
     * setXLabel
     * 
     * @param label a <code>String</code> value
     */
    public synchronized void setXLabel( String label ) {
	if ( label == null ) {
	    throw new IllegalArgumentException( "SpectrumPlot.setXLabel: xLabel == null" );
	}

	this.xLabel = label;
	
	callUpdateCanvas = true;
    }
    
    /**
     * setYLabel
     * 
     * @param label a <code>String</code> value
     */
    public synchronized void setYLabel( String label ) {
	if ( label == null ) {
	    throw new IllegalArgumentException( "SpectrumPlot.setYLabel: yLabel == null" );
	}

	this.yLabel = label;

	callUpdateCanvas = true;
    }

    /**
     * setLogEnabled
     *
     * @param enabled a <code>boolean</code> value
     */
    public synchronized void setLogEnabled( boolean enabled ) {
	this.logEnabled = enabled;

	callUpdateCanvas = true;
    }

    /**
     * autoScaleY
     */
    public synchronized void autoScaleY( boolean round ) {
	// Only arms scaling; the range is computed from the data of the next draw().
	this.autoScaleY     = true;
	this.autoScaleRound = round;
    }
    
    /**
     * getLogEnabled
     *
     * @return a <code>boolean</code> value
     */
    public boolean getLogEnabled() {
	return logEnabled;
    }

    /**
     * getXMin
     *
     * @return a <code>float</code> value
     */
    public float getXMin() {
	return xMin;
    }
    
    /**
     * getXMax
     *
     * @return a <code>float</code> value
     */
    public float getXMax() {
	return xMax;
    }

    /**
     * getXTics
     *
     * @return an <code>int</code> value
     */
    public int getXTics() {
	return xTics;
    }

    /**
     * getYMin
     *
     * @return a <code>float</code> value
     */
    public float getYMin() {
	return yMin;
    }
    
    /**
     * getYMax
     *
     * @return a <code>float</code> value
     */
    public float getYMax() {
	return yMax;
    }
    
    /**
     * getYTics
     *
     * @return an <code>int</code> value
     */
    public int getYTics() {
	return yTics;
    }

    /**
     * isCanvasUpdated
     *
     * @return a <code>boolean</code> value
     */
    public boolean isCanvasUpdated() {
	return canvasUpdated;
    }
    
    /**
     * getCanvas
     *
     * Returns the JPanel of the current canvas and clears the canvas-updated flag.
     * @return a <code>JPanel</code> value
     */
    public synchronized JPanel getCanvas() {
	// Clearing the flag makes the panel swap in each rebuilt canvas once.
	canvasUpdated = false;
	return canvas.getGraphicsJPanel();
    }

    /**
     * initCanvas
     *
     */
    private synchronized void initCanvas() {
	// Fixed settings. Automatic tic calculation is off so the numberOfTics values written by
	// updateCanvas() take effect.
	canvasProps.put( "foreground",
			 "0x000000" );
	canvasProps.put( "background",
			 "0xffffff" );
	canvasProps.put( "plot/legendVisible",
			 "false" );
	canvasProps.put( "plot/coordinateSystem/xAxis/ticLabelFormat",
			 "%.1G" );
	canvasProps.put( "plot/coordinateSystem/xAxis/automaticTicCalculation",
			 "false" );
	canvasProps.put( "plot/coordinateSystem/xAxis/logScale",
			 "false" );
	canvasProps.put( "plot/coordinateSystem/yAxis/ticLabelFormat",
			 "%.3G" );
	canvasProps.put( "plot/coordinateSystem/yAxis/automaticTicCalculation",
			 "false" );
	canvasProps.put( "plot/coordinateSystem/yAxis/logScale",
			 "false" );
	canvasProps.put( "plot/curveFactory/definitions",
			 "curve" );
	canvasProps.put( "plot/curveFactory/curve/withLine",
			 "true" );
	canvasProps.put( "plot/curveFactory/curve/softClipping",
			 "true" );
	canvasProps.put( "plot/curveFactory/curve/symbolFactory/size",
			 "0.015" );

	updateCanvas();
    }

    /**
     * updateCanvas
     *
     */
    private synchronized void updateCanvas() {
	// Cleared first and set back on failure, so a failed rebuild is retried on the next draw().
	callUpdateCanvas = false;

	canvasProps.put( "plot/coordinateSystem/xAxis/axisLabel",
			 xLabel );
	canvasProps.put( "plot/coordinateSystem/xAxis/minimum",
			 Float.toString( xMin ) );
	canvasProps.put( "plot/coordinateSystem/xAxis/maximum",
			 Float.toString( xMax ) );
	canvasProps.put( "plot/coordinateSystem/xAxis/numberOfTics",
			 Integer.toString( xTics ) );

	if ( logEnabled ) {
	    canvasProps.put( "plot/coordinateSystem/yAxis/axisLabel",
			     "Log(" + yLabel + ")" );
	}
	else {
	    canvasProps.put( "plot/coordinateSystem/yAxis/axisLabel",
			     yLabel );
	}

	canvasProps.put( "plot/coordinateSystem/yAxis/minimum",
			 Float.toString( yMin ) );
	canvasProps.put( "plot/coordinateSystem/yAxis/maximum",
			 Float.toString( yMax ) );
	canvasProps.put( "plot/coordinateSystem/yAxis/numberOfTics",
			 Integer.toString( yTics ) );

	try {
	    // Each rebuild creates a new canvas object from the current canvasProps. It is shown only
	    // after the panel fetches it with getCanvas().
	    canvas = new SpectrumPlotCanvas( minIndex, maxIndex, binWidth, this.canvasConfig );
	    canvasUpdated = true;
	} 
	catch ( Exception e ) {
	    e.printStackTrace( ); // Print a stack trace of the exception
	    System.err.println( "Exception Caught" );
	    callUpdateCanvas = true;
	}
    }




}
