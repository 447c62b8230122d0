/*
 * Offers one mixer shaped like a sound card's port mixer, so code that lists mixers meets a target
 * line that is a port, not a data line.
 */
import java.lang.reflect.Proxy;

import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.spi.MixerProvider;

/** A sound card's port mixer, as Java Sound lists one: its target lines are ports, not data lines. */
public class PortMixerProvider extends MixerProvider {
    /**
     * An anonymous subclass because Mixer.Info's constructor is protected; getMixer matches it by
     * identity.
     */
    static final Mixer.Info INFO = new Mixer.Info("Port Mixer", "tests", "ports of a sound card", "1") {};

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("not " + INFO);
        }
        // A dynamic proxy that answers only getTargetLineInfo; any other call returns false or
        // null.
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Mixer.class},
            (mixer, method, args) -> {
                if (method.getName().equals("getTargetLineInfo")) {
                    return new Line.Info[] {Port.Info.SPEAKER};
                }
                return method.getReturnType() == boolean.class ? false : null;
            });
    }
}
