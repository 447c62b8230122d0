import jcckit.GraphicsPlotCanvas2;
import jcckit.data.DataCurve;
import jcckit.data.DataPlot;
import jcckit.data.DataPoint;
import jcckit.util.ConfigParameters;

/**
 * Plots a slice of the spectrum as (frequency, value) points, one per bin.
 */
public class SpectrumPlotCanvas extends GraphicsPlotCanvas2 {
    int minIndex;
    int maxIndex;
    float binWidth;

    /**
     * Creates a new <code>SpectrumPlotCanvas</code> instance.
     *
     * @param minIndex an <code>int</code> value
     * @param maxIndex an <code>int</code> value
     * @param binWidth a <code>float</code> value
     * @param parameters a <code>ConfigParameters</code> value
     */
    public SpectrumPlotCanvas( int minIndex, int maxIndex, float binWidth,
			       ConfigParameters parameters) {
	super( parameters );
	
	// Only the lower bound is checked; the loop below also stops at the array length.
	if ( minIndex < 0 ) {
	    throw new IllegalArgumentException( "SpectrumPlotCanvas.constr: minIndex < 0" );
	} 

	this.minIndex = minIndex;
	this.maxIndex = maxIndex;
	this.binWidth = binWidth;
    }

    /**
     * draw
     * 
     * @param spectrum a <code>float[]</code> value
     */
    public void draw( float[] spectrum ) {
	DataPlot  plot         = new DataPlot();
	DataCurve dataCurve    = new DataCurve( "Spectrum" );
	float     tempFreq     = minIndex*binWidth;
	
	// maxIndex itself is excluded. Bin i is placed at i*binWidth, e.g. bin 4 at 4 * 21.53 = 86.1.
	for ( int i = minIndex; i < maxIndex && i < spectrum.length; i++ ) {
	    DataPoint point = new DataPoint(tempFreq,spectrum[i]);
	    dataCurve.addElement( point );
	    // frequency of the next bin
	    tempFreq = ( i + 1 )*binWidth;
	} // for...

	plot.addElement( dataCurve );
	// Replaces whatever data the canvas showed before.
	connect( plot );
    }
}
