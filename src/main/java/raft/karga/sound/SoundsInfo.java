/*
 * Describes the sound set of one directory: each sound's name, file and initial gain, plus an
 * optional ambient sound name. tmpSounds must be filled before jibxPostSet runs. That method
 * copies the entries into the sounds map keyed by name and rejects an ambient name that is not
 * among them. SoundBank reads this object from sounds.info.
 */
package raft.karga.sound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import raft.karga.core.Util;

public class SoundsInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String SOUND_INFO_FILE_NAME = "sounds.info";

    public String ambientSound;
    private transient ArrayList<Sound> tmpSounds;

    public final Map<String, Sound> sounds = new Util.SafeMap<String, Sound>();

    public void jibxPostSet()
    {
        for (Sound s : this.tmpSounds)
            this.sounds.put(s.name, s);
        if (ambientSound != null && !sounds.containsKey(ambientSound))
            throw new IllegalStateException("ambient sound doesnt exist: " + ambientSound);
    }

    @Override public String toString()
    {
        return "SoundInfo: " + sounds.size() + " sounds, ambient: " + ambientSound;
    }

    public static class Sound implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String name;
        public String file;
        /**
         * Added in dB to every line playing this sound.
         */
        public float initialGain = 0f;

        @Override public String toString()
        {
            return "Sound (" + name + "): " + file;
        }
    }
}
