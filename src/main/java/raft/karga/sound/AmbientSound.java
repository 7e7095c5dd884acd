/*
 * Plays one named, non-positional sound through a ClipData, either once, once and then disposing
 * itself, or in a loop. SoundBank creates these and keeps them in its ambientSounds list. dispose
 * stops and closes the line and removes the sound from that list, and any later play throws.
 * Volume is SoundBank.overAllGain plus the sound's initialGain, applied before each play and again
 * by update when the bank's settings change. While KConfig.mute is set, nothing plays.
 */
package raft.karga.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.swing.SwingUtilities;

import raft.karga.core.Logger;
import raft.karga.world.KConfig;

public class AmbientSound
{
    private final Logger logger = Logger.getLogger();
    private final SoundBank soundBank;
    private final ClipData clipData;
    private final String name;
    private boolean disposed = false;

    private static Mixer mixer = null;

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
     * Opens the line right away, so this throws if the sound's line can't be obtained or opened.
     */
    AmbientSound(SoundBank soundBank, String name) throws Exception
    {
        this.name = name;
        this.soundBank = soundBank;
        this.clipData = new ClipData(soundBank, name);
    }

    public void playOnce()
    {
        play(false);
    }

    /**
     * Under mute the sound is disposed at once without playing, so it does not linger in the
     * bank's list.
     */
    public void playOnceAndDispose()
    {
        if (KConfig.mute)
        {
            if (!disposed)
                dispose();
            return;
        }
        // The listener is added before play() starts the line, so a STOP from the audio system ends
        // this sound. Dispose is handed to the Swing event thread rather than run on the thread
        // delivering the event.
        clipData.addLineListener(new LineListener()
        {
            public void update(LineEvent ev)
            {
                if (ev.getType() == LineEvent.Type.STOP)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dispose();
                        }
                    });
                }
            }
        });
        play(false);
    }

    public void playLoop()
    {
        play(true);
    }

    /**
     * Returns while the line is already running, so a second call during playback neither restarts
     * nor queues the sound. The disposed check comes after the mute and running checks. Gain is
     * written only when the line has MASTER_GAIN and the value differs. For example, overAllGain 0
     * with initialGain -6 sets -6 dB.
     */
    private void play(boolean loop)
    {
        if (KConfig.mute) return;
        if (clipData.isRunning())
            return;
        checkDisposed();
        float gain = SoundBank.overAllGain + clipData.soundData.initialGain;
        if (clipData.gain != null && clipData.gain.getValue() != gain)
            clipData.gain.setValue(gain);
        if (loop)
            clipData.loop();
        else
            clipData.start();
        logger.fine("started to play {0}, loop: {1}", name, loop);
    }

    public boolean isRunning()
    {
        return clipData.isRunning();
    }

    /**
     * Leaves the line open, so the sound can be played again later.
     */
    public void stop()
    {
        if (!clipData.isRunning())
            return;
        clipData.stop();
    }

    /**
     * Marks the sound disposed first so later play calls throw. It then stops and closes the line
     * and removes itself from the bank's list. SoundBank walks copies of that list wherever this
     * can run inside its loop.
     */
    public void dispose()
    {
        disposed = true;

        stop();
        clipData.close();
        soundBank.ambientSounds.remove(this);
    }

    private void checkDisposed()
    {
        if (disposed)
            throw new IllegalStateException("disposed");
    }

    /**
     * Called from SoundBank.soundSettingsChanged to reapply the current overall gain whether or
     * not the line is playing.
     */
    void update()
    {
        float gain = SoundBank.overAllGain + clipData.soundData.initialGain;

        if (clipData.gain != null && clipData.gain.getValue() != gain)
            clipData.gain.setValue(gain);
    }
}
