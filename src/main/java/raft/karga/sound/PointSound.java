/*
 * Plays positional sounds for one emitter, keeping the open ClipData lines in a map keyed by group
 * when one is given and otherwise by sound name. play computes stereo pan and distance attenuation
 * from the source position and the listener's position and facing. update recomputes these values
 * and drops lines that have stopped, while stop and closeAll close lines.
 * SoundBank.createPointSound creates these and holds them in its pointSounds list until dispose.
 * The last pan and gain are kept so the bank's settings refresh can reapply them.
 */
package raft.karga.sound;

import com.threed.jpct.SimpleVector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import raft.karga.core.Logger;
import raft.karga.core.Util3D;
import raft.karga.world.KConfig;

public class PointSound
{
    private final Logger logger = Logger.getLogger();
    private final SoundBank soundBank;
    /**
     * A key is present while its line is open, whether or not it is still playing, until stop,
     * update or closeAll removes it.
     */
    private Map<String, ClipData> clips = new HashMap<String, ClipData>();
    private boolean disposed = false;
    /**
     * Last computed values, shared by every line in the map. gain is the distance attenuation in
     * dB before the overall and per-sound gains are added.
     */
    private float pan = 0f;
    private float gain = 0f;

    PointSound(SoundBank soundBank)
    {
        this.soundBank = soundBank;
    }

    /**
     * Within a group only one sound plays at a time. A different name replaces the group's current
     * line, and the same name leaves it playing.
     */
    public void playLoop(String group,
                         String name,
                         SimpleVector sourcePos,
                         SimpleVector destPos,
                         SimpleVector destDirection)
    {
        play(group, name, sourcePos, destPos, destDirection, true);
    }

    public void playLoop(String name,
                         SimpleVector sourcePos,
                         SimpleVector destPos,
                         SimpleVector destDirection)
    {
        play(null, name, sourcePos, destPos, destDirection, true);
    }

    public void playOnce(String name,
                         SimpleVector sourcePos,
                         SimpleVector destPos,
                         SimpleVector destDirection)
    {
        play(null, name, sourcePos, destPos, destDirection, false);
    }

    private void play(String group,
                      String name,
                      SimpleVector sourcePos,
                      SimpleVector destPos,
                      SimpleVector destDirection,
                      boolean loop)
    {
        if (KConfig.mute) return;
        if (name == null) return;
        checkDisposed();

        // Without a group, a name already in the map is not started again, even if its line has
        // finished but update has not yet removed it.
        if (group == null)
        {
            if (clips.containsKey(name))
                return;
        }
        else
        {
            // The group's old line is closed before the distance check, so a replacement that is
            // too far away still silences the old sound.
            ClipData clip = clips.get(group);
            if (clip != null)
            {
                if (name.equals(clip.name))
                    return;
                clip.close();
                clips.remove(group);
            }
        }

        // Sounds beyond soundDiscardDistance metres are never started, and update does not start
        // them later if the listener comes closer.
        if (tooFarToPlay(sourcePos, destPos)) return;

        try
        {
            // Each start opens a new line. Pan and gain are set before it starts so playback does
            // not begin at the wrong level.
            ClipData clip = new ClipData(soundBank, name);
            pan = calculatePan(sourcePos, destPos, destDirection);
            gain = calculateGain(sourcePos, destPos, destDirection);
            setPanAndGain(clip, pan, gain);
            if (loop)
                clip.loop();
            else clip.start();
            clips.put(group != null ? group : name, clip);
            logger.fine("started to play {0}", name);
        }
        catch (Exception e)
        {
            // The static SoundBank flag lets only the first failure in the whole program be
            // logged; later ones are silent.
            if (!SoundBank.displayedSoundException)
                logger.warning("couldnt create clip for {0}, {1}", name, e);
            SoundBank.displayedSoundException = true;
        }
    }

    public void stop(Collection<String> names)
    {
        for (String n : names)
            stop(n);
    }

    /**
     * Takes the map key, so a sound played in a group is stopped by the group name, not the sound
     * name.
     */
    public void stop(String name)
    {
        if (name == null) return;

        ClipData clip = clips.remove(name);
        if (clip != null)
            clip.close();
    }

    /**
     * A line that is no longer running is closed and removed through the iterator, which is how
     * finished one-shot sounds leave the map. With dynamicSounds off, lines keep the pan and gain
     * from their last play.
     */
    public void update(SimpleVector sourcePos, SimpleVector destPos, SimpleVector destDirection)
    {
        if (clips.isEmpty()) return;

        if (KConfig.dynamicSounds)
        {
            pan = calculatePan(sourcePos, destPos, destDirection);
            gain = calculateGain(sourcePos, destPos, destDirection);
        }
        Iterator<ClipData> i = clips.values().iterator();
        while (i.hasNext())
        {
            ClipData clip = i.next();
            if (!clip.isRunning())
            {
                clip.close();
                i.remove();
                continue;
            }
            if (KConfig.dynamicSounds)
                setPanAndGain(clip, pan, gain);
        }
    }

    /**
     * Called by SoundBank.soundSettingsChanged to reapply the stored pan and gain with the current
     * overall gain. It does not prune stopped lines.
     */
    void update()
    {
        for (ClipData clip : clips.values())
            setPanAndGain(clip, pan, gain);
    }

    /**
     * Sums the distance gain with the overall and per-sound gains in dB, and takes 1 dB more off
     * when the sound is panned off centre. For example, distance -5, overall 0, initial -2 and pan
     * 0.5 give -8 dB.
     */
    private void setPanAndGain(ClipData clip, float pan, float gain)
    {
        gain += SoundBank.overAllGain + clip.soundData.initialGain;
        if (pan != 0f)
            gain -= 1f;

        if (clip.gain != null && clip.gain.getValue() != gain)
            clip.gain.setValue(gain);
        if (clip.pan != null && clip.pan.getValue() != pan)
            clip.pan.setValue(pan);
    }

    /**
     * Dividing by oneMeter converts world units to metres. For example, 250 units with oneMeter 10
     * is 25 m, which is discarded when soundDiscardDistance is 20.
     */
    private boolean tooFarToPlay(SimpleVector sourcePos, SimpleVector destPos)
    {
        return sourcePos.calcSub(destPos).length() / KConfig.oneMeter > KConfig.soundDiscardDistance;
    }

    public void dispose()
    {
        disposed = true;
        closeAll();
        soundBank.pointSounds.remove(this);
    }

    /**
     * Closes lines but leaves this object usable, unlike dispose, which also blocks further play
     * and unregisters it from the bank.
     */
    public void closeAll()
    {
        for (ClipData clip : clips.values())
            clip.close();
        clips.clear();
    }

    /**
     * Uses only the vectors returned by Util3D.Vector.horizontal. The length of the cross product
     * of the source-to-listener vector and the facing, divided by both lengths, is the sine of the
     * angle between them. A sound straight ahead or behind therefore gives 0, and one exactly to
     * the side gives magnitude 1. The sign of cross.y picks the side and is flipped by
     * reverseStereo. A zero-length vector returns 0 to avoid dividing by zero.
     */
    private float calculatePan(SimpleVector sourcePos, SimpleVector destPos, SimpleVector destDirection)
    {
        SimpleVector dist = Util3D.Vector.horizontal(destPos.calcSub(sourcePos));
        float distLen = dist.length();
        if (distLen == 0f)
            return 0f;
        SimpleVector dir = Util3D.Vector.horizontal(destDirection);
        float dirLen = dir.length();
        if (dirLen == 0f)
            return 0f;

        SimpleVector cross = dist.calcCross(dir);

        float sinAlfa = cross.length() / distLen / dirLen;

        return (cross.y > 0f) ^ KConfig.reverseStereo ? sinAlfa : -sinAlfa;
    }

    /**
     * term is the squared distance in metres divided by halfLoudDistanceSquare, and the result is
     * -11 - 10 * log10(term) dB, capped at 0. At term 1 this gives -11 dB and at term 10 it gives
     * -21 dB. At term 0.01 it would be +9, so 0 is returned, and zero distance also returns 0.
     */
    private float calculateGain(SimpleVector sourcePos, SimpleVector destPos, SimpleVector destDirection)
    {
        SimpleVector dist = destPos.calcSub(sourcePos);
        float distLenSquare = (dist.x * dist.x + dist.y * dist.y + dist.z * dist.z);
        if (distLenSquare == 0f)
            return 0f;
        double term = (double) distLenSquare / KConfig.oneMeter / KConfig.oneMeter / KConfig.halfLoudDistanceSquare;

        float db = SoundBank.initialGainDiff + SoundBank.coeff * (float) Math.log10(term);

        return db < 0f ? db : 0f;
    }

    private void checkDisposed()
    {
        if (disposed)
            throw new IllegalStateException("disposed");
    }
}
