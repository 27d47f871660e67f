package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * An audio output for the tests' machines, which have no sound card: it takes the
 * sound at the pace it would play and plays nothing, so MicroEmulator's MIDI
 * players can start.
 */
public final class SilentMixer implements Mixer, SourceDataLine {
    /**
     * getMixer ignores its argument and always returns the same MIXER.
     */
    public static class Provider extends MixerProvider {
        private static final SilentMixer MIXER = new SilentMixer();
        public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }
        public Mixer getMixer(Mixer.Info info) { return MIXER; }
    }

    /**
     * An empty anonymous subclass, because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "an output that plays nothing", "1") {};
    /**
     * Advertises 44.1 kHz, 16-bit, stereo, signed, little-endian sound, which is 4 bytes per
     * frame.
     */
    private final Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));
    /**
     * Replaced by the format given to open, which is what write uses for its pacing.
     */
    private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    private boolean open, running;
    /**
     * Whole frames written so far; neither close nor flush resets it.
     */
    private long frames;

    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {lineInfo}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info info) { return getSourceLineInfo(); }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    /**
     * Only requests for a SourceDataLine are supported.
     */
    public boolean isLineSupported(Line.Info info) { return info.getLineClass() == SourceDataLine.class; }
    public Line getLine(Line.Info info) { return this; }
    public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] lines, boolean maintainSync) {}
    public void unsynchronize(Line[] lines) {}
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return lineInfo; }
    public void open() { open = true; }
    public void open(AudioFormat f, int bufferSize) { format = f; open = true; }
    public void open(AudioFormat f) { open(f, 0); }
    public void close() { open = false; running = false; }
    public boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type type) { return false; }
    public Control getControl(Control.Type type) { throw new IllegalArgumentException(); }
    public void addLineListener(LineListener l) {}
    public void removeLineListener(LineListener l) {}
    // Takes the sound as long as it would play
    public int write(byte[] b, int off, int len) {
        // At the default format one second is 4 × 44100 = 176400 bytes, so writing 17640 bytes
        // sleeps 100 ms; integer division makes writes under 177 bytes sleep for 0 ms, and an
        // interrupt ends the wait early while the data still counts as written.
        try { Thread.sleep(len * 1000L / (long) (format.getFrameSize() * format.getFrameRate())); } catch (InterruptedException e) { }
        // A partial frame at the end of the buffer is not counted.
        frames += len / format.getFrameSize();
        return len;
    }
    public void drain() {}
    public void flush() {}
    public void start() { running = true; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public AudioFormat getFormat() { return format; }
    /**
     * Fixed sizes, so a writer always sees room for another 4096 bytes.
     */
    public int getBufferSize() { return 4096; }
    public int available() { return 4096; }
    public int getFramePosition() { return (int) frames; }
    public long getLongFramePosition() { return frames; }
    /**
     * 44100 frames at 44100 Hz gives 1000000 microseconds.
     */
    public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
}
