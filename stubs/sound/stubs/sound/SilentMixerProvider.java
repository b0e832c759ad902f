/*
 * Stand-in for a sound device: a Java Sound mixer whose clips play silently for as long as their
 * sound lasts. MicroEmulator plays the app's sounds through javax.sound.sampled, which finds no
 * line on a host without audio (a CI machine, a container). Hosts with a sound card keep it: the
 * JDK's own mixers are found before this one.
 */
package stubs.sound;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "silent sound device", "1") {};
    static final Line.Info[] CLIPS = { new DataLine.Info(Clip.class, null) };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) throw new IllegalArgumentException("not this mixer: " + info);
        return (Mixer) proxy(Mixer.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getMixerInfo": return INFO;
                case "isLineSupported": return ((Line.Info) a[0]).getLineClass() == Clip.class;
                case "getSourceLineInfo": return a == null || ((Line.Info) a[0]).getLineClass() == Clip.class ? CLIPS : new Line.Info[0];
                case "getLine": return newClip();
                case "getMaxLines": return -1;
                default: return none(m);
            }
        });
    }

    /** A clip: open reads the sound, start sends START and, when the sound's time is up, STOP */
    static Clip newClip() {
        List<LineListener> listeners = new ArrayList<>();
        long[] micros = { 0 };
        boolean[] open = { false };
        Clip[] clip = new Clip[1];
        clip[0] = (Clip) proxy(Clip.class, (p, m, a) -> {
            switch (m.getName()) {
                case "open":
                    AudioInputStream in = (AudioInputStream) a[0];
                    long frames = 0;
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) frames += n / in.getFormat().getFrameSize();
                    micros[0] = (long) (frames * 1000000L / in.getFormat().getFrameRate());
                    open[0] = true;
                    return null;
                case "isOpen": return open[0];
                case "close": open[0] = false; return null;
                case "getMicrosecondLength": return micros[0];
                case "addLineListener": listeners.add((LineListener) a[0]); return null;
                case "removeLineListener": listeners.remove(a[0]); return null;
                case "getLineInfo": return CLIPS[0];
                case "start":
                    send(listeners, new LineEvent(clip[0], LineEvent.Type.START, 0));
                    new Thread(() -> {
                        try {
                            Thread.sleep(micros[0] / 1000);
                        } catch (InterruptedException e) {}
                        send(listeners, new LineEvent(clip[0], LineEvent.Type.STOP, 0));
                    }).start();
                    return null;
                default: return none(m);
            }
        });
        return clip[0];
    }

    static void send(List<LineListener> listeners, LineEvent event) {
        for (LineListener l : new ArrayList<>(listeners)) l.update(event);
    }

    static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** What an unused member answers: nothing, false, 0 or an empty array */
    static Object none(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r.isArray()) return Array.newInstance(r.getComponentType(), 0);
        return null;
    }
}
