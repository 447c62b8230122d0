import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

//List system Mixer objects, the lines supported by each
//and the audio formats supported by each line.

public class ListLineInfo {

    /**
     * Lists only the target (capture) lines of each mixer, with the formats of those that are data
     * lines.
     */
    public static void main(String[] args) {
        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
        for(int i = 0; i < mixerInfos.length; ++i) {
            System.out.println("Mixer: " + mixerInfos[i]);
            Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);

            //Line Info for this mixer
            Line.Info[] lineInfos = mixer.getTargetLineInfo();
            for(int j = 0; j < lineInfos.length; ++j) {
                System.out.println (" Target Line: " + lineInfos[j]);

                //port lines have no formats
                if(!(lineInfos[j] instanceof DataLine.Info))
                    continue;
                // The cast is safe only because of the instanceof check above.
                DataLine.Info dataInfo = (DataLine.Info)lineInfos[j];
                AudioFormat[] formats = dataInfo.getFormats();
                System.out.println ("  Supported formats:");
                for(int k = 0; k < formats.length; ++k) {
                    System.out.println ("  " + formats[k]);
                }
            } //end line
        } //end mixerInfos
        // System.exit ends the JVM even if non-daemon threads are still running.
        System.exit(0);
    }
}
