/**
 *
 * The audio format is not supported by this application.
 *
 */
public class UnsupportedAudioFormatException extends Exception {
    // Creates a new <code>UnsupportedAudioFormatException</code> instance.
    public UnsupportedAudioFormatException() {}
    
    //
    // Creates a new <code>UnsupportedAudioFormatException</code> instance.
    //
    //    @param reason a detail message.
    //
    public UnsupportedAudioFormatException( String reason ) {
	// The reason is kept as the exception's detail message, readable through getMessage().
	super( reason );
    } // UnsupportedAudioFormatException constructor

} // UnsupportedAudioFormatException
