/*
 * Opens one audio line for a named sound from a SoundBank and hides behind common calls whether it
 * is a Clip or a SourceDataLine. When Sound.useClip is set, all the bytes go into a Clip, which
 * the audio system plays and loops itself. Otherwise start and loop feed a SourceDataLine from a
 * new thread. Lines come from the mixer named "Java Sound Audio Engine" when the static lookup
 * finds it, otherwise from AudioSystem's default. After construction exactly one of clip and
 * sourceDataLine is non-null, and every method branches on that.
 */
package raft.karga.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import raft.karga.core.Logger;

@SuppressWarnings("ucd")
class ClipData
{
    final String name;
    private final Clip clip;
    private final SourceDataLine sourceDataLine;
    final FloatControl gain;
    final FloatControl pan;

    final SoundBank.Sound soundData;

    private static Mixer mixer = null;

    /**
     * Runs once when the class loads. A missing mixer is only logged, and the constructor then
     * falls back to AudioSystem.getLine.
     */
    static
    {
        for (Mixer.Info info : AudioSystem.getMixerInfo())
        {
            if ("Java Sound Audio Engine".equals(info.getName()))
            {
                mixer = AudioSystem.getMixer(info);
                break;
            }
        }
        if (mixer == null)
            Logger.getLogger().warning("couldnt get Java Sound Audio Engine");
    }

    /**
     * Throws if the line can't be obtained or opened. A name unknown to the bank and its parents
     * leaves soundData null and also fails here.
     */
    ClipData(SoundBank soundBank, String name) throws Exception
    {
        this.name = name;
        this.soundData = soundBank.getSound(name);

        DataLine dataLine;
        if (soundData.useClip)
        {
            clip = mixer != null ? (Clip) mixer.getLine(soundData.lineInfo) : (Clip) AudioSystem.getLine(soundData.lineInfo);
            clip.open(soundData.format, soundData.bytes, 0, soundData.bytes.length);
            dataLine = clip;
            sourceDataLine = null;
        }
        else
        {
            sourceDataLine = mixer != null ? (SourceDataLine) mixer.getLine(soundData.lineInfo) : (SourceDataLine) AudioSystem.getLine(soundData.lineInfo);
            sourceDataLine.open(soundData.format);
            dataLine = sourceDataLine;
            clip = null;
        }

        // gain and pan stay null when the line lacks MASTER_GAIN or PAN, so every caller checks
        // them before setting.
        gain = dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN) ? (FloatControl) dataLine.getControl(FloatControl.Type.MASTER_GAIN) : null;
        pan = dataLine.isControlSupported(FloatControl.Type.PAN) ? (FloatControl) dataLine.getControl(FloatControl.Type.PAN) : null;
    }

    public boolean isRunning()
    {
        return clip != null ? clip.isRunning() : sourceDataLine.isRunning();
    }

    public void stop()
    {
        if (clip != null)
            clip.stop();
        else sourceDataLine.stop();
    }

    public void close()
    {
        if (clip != null)
            clip.close();
        else sourceDataLine.close();
    }

    public void addLineListener(LineListener l)
    {
        if (clip != null)
            clip.addLineListener(l);
        else sourceDataLine.addLineListener(l);
    }

    /**
     * The streaming thread writes the whole buffer and drains it until it has played. It then
     * stops and closes the line, so a streamed ClipData can be started only once. A Clip is left
     * open after start.
     */
    public void start()
    {
        if (clip != null)
            clip.start();
        else new Thread()
        {
            @Override public void run()
            {
                sourceDataLine.start();
                sourceDataLine.write(soundData.bytes, 0, soundData.bytes.length);
                sourceDataLine.drain();
                sourceDataLine.stop();
                sourceDataLine.close();
            }
        }.start();
    }

    /**
     * In the streamed case the buffer is written and drained again for as long as the line reports
     * running. A stop from another thread therefore ends the loop once the current pass returns,
     * and the thread then closes the line.
     */
    public void loop()
    {
        if (clip != null)
            clip.loop(Clip.LOOP_CONTINUOUSLY);
        else new Thread()
        {
            @Override public void run()
            {
                sourceDataLine.start();
                do
                {
                    sourceDataLine.write(soundData.bytes, 0, soundData.bytes.length);
                    sourceDataLine.drain();
                }
                while (sourceDataLine.isRunning());
                sourceDataLine.stop();
                sourceDataLine.close();
            }
        }.start();
    }
}
