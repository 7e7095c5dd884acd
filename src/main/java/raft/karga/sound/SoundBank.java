/*
 * Loads a set of sounds from a resource directory into memory and hands out PointSound and
 * AmbientSound objects that play them. A SoundsInfo lists the sounds and is read from sounds.info
 * under the base directory unless it is passed in. Each sound is decoded once, and one that fails
 * is logged and skipped. Lookups fall back to an optional parent bank. The bank tracks every
 * player it creates so dispose, closeAllBut and soundSettingsChanged can reach them, and the
 * latter two can also recurse into the parent.
 */
package raft.karga.sound;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import raft.karga.core.Logger;
import raft.karga.core.Util;
import raft.karga.world.KConfig;

public class SoundBank
{
    public static final boolean INCLUDE_PARENT = true;
    public static final boolean ONLY_SELF = false;

    final static boolean PLAY_LOOP = true;
    final static boolean PLAY_ONCE = false;

    /**
     * Sounds with at least this many bytes play through a streamed SourceDataLine instead of a
     * Clip.
     */
    private final static int MAX_SAFE_CLIP_LENGTH = 2097151;

    private final Logger logger = Logger.getLogger();
    private final SoundsInfo soundsInfo;

    /**
     * Parameters of PointSound's distance attenuation: the dB at the reference squared distance,
     * and the dB per factor of ten in squared distance.
     */
    static final float initialGainDiff = -11f;
    static final float coeff = -10f;
    private final SoundBank parent;
    private final Map<String, Sound> sounds = new HashMap<String, Sound>();

    /**
     * Package-visible so players can remove themselves on dispose. Code that may dispose during
     * iteration walks a copy.
     */
    List<PointSound> pointSounds = new ArrayList<PointSound>();
    List<AmbientSound> ambientSounds = new ArrayList<AmbientSound>();

    /**
     * Static, so it is shared by all banks and added in dB to every line. A change reaches open
     * lines through soundSettingsChanged, or for ambient sounds through the next play.
     */
    public static int overAllGain = KConfig.overAllGain;

    /**
     * Static flag shared by every creation path so that only the first sound failure in the
     * program is logged.
     */
    public static boolean displayedSoundException = false;

    public SoundBank(String baseDir) throws Exception
    {
        this(baseDir, null, null);
    }

    public SoundBank(String baseDir, ClassLoader loader) throws Exception
    {
        this(baseDir, loader, null);
    }

    public SoundBank(String baseDir, ClassLoader loader, SoundBank parent) throws Exception
    {
        this(baseDir, loader, parent, ((SoundsInfo) Util.Resource.loadObjectFromResource(baseDir + "/" + SoundsInfo.SOUND_INFO_FILE_NAME)));
    }

    /**
     * Loads each listed sound eagerly. One that fails to decode or has no supported line is logged
     * and left out, so lookups of its name fall through to the parent or return null.
     */
    public SoundBank(String baseDir, ClassLoader loader, SoundBank parent, SoundsInfo soundsInfo) throws Exception
    {
        this.parent = parent;
        this.soundsInfo = soundsInfo;

        for (SoundsInfo.Sound s : soundsInfo.sounds.values())
        {
            try
            {
                Sound sound = new Sound(s, baseDir, loader); // checks validity
                sounds.put(s.name, sound);
            }
            catch (Exception e)
            {
                logger.warning("couldnt load {0}, {1}", s, e);
            }
        }
    }

    /**
     * A sound in this bank shadows a parent's sound of the same name. The parent chain is followed
     * until a match is found, with null at the end.
     */
    Sound getSound(String name)
    {
        Sound sound = sounds.get(name);
        if (sound != null) return sound;

        if (parent != null)
            return parent.getSound(name);

        return null;
    }

    public PointSound createPointSound()
    {
        PointSound ps = new PointSound(this);
        pointSounds.add(ps);
        return ps;
    }

    public AmbientSound createAmbientSound(String name) throws Exception
    {
        AmbientSound as = new AmbientSound(this, name);
        ambientSounds.add(as);
        return as;
    }

    /**
     * Creates an ambient sound that disposes itself once its line stops. Failures after the first
     * logged one are swallowed.
     */
    public void playAmbientSound(String name)
    {
        if (KConfig.mute) return;

        try
        {
            createAmbientSound(name).playOnceAndDispose();
        }
        catch (Exception e)
        {
            if (!displayedSoundException)
                logger.warning("couldnt create ambient sound {0}, {1}", name, e);
            displayedSoundException = true;
        }
    }

    /**
     * Copies and clears both lists first, because each player's dispose removes itself from the
     * list and would otherwise disturb the iteration. The parent is not touched, and the bank can
     * still create new players.
     */
    public void dispose()
    {
        List<PointSound> tmpPointSounds = new ArrayList<PointSound>(pointSounds);
        List<AmbientSound> tmpAmbientSounds = new ArrayList<AmbientSound>(ambientSounds);

        pointSounds.clear();
        ambientSounds.clear();

        for (PointSound ps : tmpPointSounds)
            ps.dispose();

        for (AmbientSound as : tmpAmbientSounds)
            as.dispose();
    }

    public void closeAll(boolean includeParent)
    {
        closeAllBut(includeParent, null, null);
    }

    /**
     * Point sounds only have their lines closed and stay registered and usable. Ambient sounds are
     * disposed and removed, so their list is copied before the loop. With includeParent the same
     * exceptions are applied all the way up the parent chain.
     */
    public void closeAllBut(boolean includeParent, Collection<PointSound> exceptPointSounds, Collection<AmbientSound> exceptAmbientSounds)
    {
        for (PointSound ps : pointSounds)
        {
            if (exceptPointSounds != null && exceptPointSounds.contains(ps)) continue;
            ps.closeAll();
        }

        List<AmbientSound> tmpAmbientSounds = new ArrayList<AmbientSound>(ambientSounds);

        for (AmbientSound as : tmpAmbientSounds)
        {
            if (exceptAmbientSounds != null && exceptAmbientSounds.contains(as)) continue;
            as.dispose();
        }

        if (includeParent && parent != null)
        {
            parent.closeAllBut(includeParent, exceptPointSounds, exceptAmbientSounds);
        }
    }

    public void soundSettingsChanged(boolean includeParent)
    {
        for (PointSound ps : pointSounds)
            ps.update();
        for (AmbientSound as : ambientSounds)
            as.update();

        if (includeParent && parent != null)
            parent.soundSettingsChanged(includeParent);
    }

    /**
     * Decoded audio for one entry, held entirely in memory and reused by every line opened for
     * that name.
     */
    class Sound
    {
        public final DataLine.Info lineInfo;
        public final AudioFormat format;
        public final byte[] bytes;
        public final float initialGain;
        public final boolean useClip;

        private Sound(SoundsInfo.Sound s, String baseDir, ClassLoader loader) throws Exception
        {
            this(Util.Resource.getResourceAsStream(baseDir + "/" + s.file, loader), s.initialGain);
            logger.fine("loaded sound for {0}", s);
        }

        private Sound(InputStream is) throws Exception
        {
            this(is, 0f);
        }

        private Sound(InputStream is, float initialGain) throws Exception
        {
            this.initialGain = initialGain;

            AudioInputStream baseStream = AudioSystem.getAudioInputStream(new BufferedInputStream(is));

            AudioFormat baseFormat = baseStream.getFormat();

            // Streams that report no frame rate are converted to signed 16-bit little-endian PCM
            // at the same sample rate and channel count. The frame size is 2 bytes per channel,
            // for example 4 for stereo, and the frame rate equals the sample rate.
            if (baseFormat.getFrameRate() == AudioSystem.NOT_SPECIFIED)
            {
                format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                                         baseFormat.getSampleRate(),
                                         16,
                                         baseFormat.getChannels(),
                                         baseFormat.getChannels() * 2,
                                         baseFormat.getSampleRate(),
                                         false);

                AudioInputStream convertedStream = AudioSystem.getAudioInputStream(format, baseStream);

                bytes = Util.Streams.readBytes(convertedStream);
                baseStream.close();
            }
            else
            {
                format = baseFormat;
                bytes = Util.Streams.readBytes(baseStream);
            }

            // A format the system has no line for fails construction here, which makes the bank
            // skip that sound.
            useClip = bytes.length < MAX_SAFE_CLIP_LENGTH;
            lineInfo = new DataLine.Info(useClip ? Clip.class : SourceDataLine.class, format);

            if (!AudioSystem.isLineSupported(lineInfo))
                throw new UnsupportedAudioFileException(String.valueOf(lineInfo));
        }
    }
}
