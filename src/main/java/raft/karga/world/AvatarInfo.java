/*
 * Holds an avatar's configuration: animations, appearance variation groups with their variations
 * and textures, level-of-detail distances, sounds per action, and actions with per-language hot
 * words. Input arrives in the transient tmp lists. Then jibxPostSet copies each list into maps
 * keyed by name, language or level, and rejects inconsistent data with exceptions. Several nested
 * types have their own jibxPostSet that normalises defaults and checks its own rules. After that
 * the avatar-level checks can look up by key, for example the default variation of each group. The
 * public getters then read only the indexed maps and the derived fields frameCount and
 * defaultVariations.
 */
package raft.karga.world;

import com.threed.jpct.SimpleVector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import raft.karga.core.Info3D;
import raft.karga.core.Logger;
import raft.karga.core.Util;

public class AvatarInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_POSITION_FILE_NAME = "default.3ds";

    public static final String LOD_OBJECT_PREFIX = "lod_";
    public static final String AVATAR_INFO_FILE_NAME = "avatar.info";
    public static final String ANIMATION_FILE_NAME = "animation.info";

    public static final String DEFAULT_ANIM_NAME = "jump";
    public static final String STAND_ANIM_NAME = "stand";
    public static final String WALK_ANIM_NAME = "walk";
    public static final String JUMP_ANIM_NAME = "jump";
    public static final String RUN_ANIM_NAME = "run";
    public static final String TALK_ANIM_NAME = "talk";
    public static final String FALLDOWN_ANIM_NAME = JUMP_ANIM_NAME;
    public static final String BREATH_ANIM_NAME = "breath";
    public static final String HUH_ANIM_NAME = "huh";
    public static final String RESPECT_ANIM_NAME = "respect";
    public static final String CLAP_ANIM_NAME = "clap";
    public static final String SAMSAM_ANIM_NAME = "dance";

    public static final String WALK_SOUND_NAME = "user/step";
    public static final String TALK_SOUND_NAME = "user/talk";
    public static final String JUMP_SOUND_NAME = "user/jump";
    public static final String GAME_WON_SOUND_NAME = "game_won";

    // input
    private transient ArrayList<Animation> tmpAnimations = new ArrayList<Animation> ();

    /**
     * Animations keyed by name, filled from tmpAnimations in jibxPostSet; actions are checked
     * against these keys, so it must be filled before the action loop runs.
     */
    public final Map<String, Animation> animations = new Util.SafeMap<String, Animation>();

    private transient ArrayList<VariationGroup> tmpVariationGroups = new ArrayList<VariationGroup> ();
    public final Map<String, VariationGroup> variationGroups = new Util.SafeMap<String, VariationGroup>();

    /**
     * Number of LOD levels. Together with noneLodAllowed it fixes how many entries lodLevels must
     * have (see jibxPostSet).
     */
    public int lodLevel = 1;
    public boolean noneLodAllowed = false;
    private transient ArrayList<WorldInfo.LodLevel> tmpLodLevels = new ArrayList<WorldInfo.LodLevel> ();
    public final Map<Integer, WorldInfo.LodLevel> lodLevels = new Util.SafeMap<Integer, WorldInfo.LodLevel>();

    public float scale = 1;
    private int frameCount = 0;
    public float correctionY = 0;
    private float ellipsoidX = 1;
    private float ellipsoidY = 1;
    private float ellipsoidZ = 1;
    /**
     * Built in jibxPostSet from each group's default variation, then replaced by an unmodifiable
     * view of itself.
     */
    private Set<Info3D.Variation> defaultVariations = new Util.SafeSet<Info3D.Variation>();

    public final Map<String, Sound> sounds = new LinkedHashMap<String, Sound>();
    private transient ArrayList<Sound> tmpSounds = new ArrayList<Sound> ();

    public final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    /**
     * Lazily built snapshot of actions in insertion order, used to map a button index to an
     * action.
     */
    private List<Action> actionList = null;
    /**
     * Language code to (displayed hot word to action), built from each action's displays.
     */
    public final Map<String, Map<String, Action>> actionWords = new LinkedHashMap<String, Map<String, Action>>();
    private transient ArrayList<Action> tmpActions = new ArrayList<Action> ();

    private AvatarInfo(){}

    /**
     * With the default lodLevel of 1 and noneLodAllowed false, the required LOD count is 0, so an
     * avatar built from animations alone passes validation with empty variation, sound and action
     * data.
     */
    public AvatarInfo(Collection<Animation> animations) {
        tmpAnimations = new ArrayList<Animation> (animations);
        jibxPostSet();
    }

    /**
     * The steps run in a fixed order: animations first, then variation groups, frame count, LOD
     * levels, sounds, and last actions, which need the animation map. Any failed rule throws and
     * stops the rest.
     */
    void jibxPostSet() {
        // A zero ellipsoid factor is treated as unset and becomes 1, so getCorrectedBodyEllipsoid
        // never collapses an axis to zero.
        ellipsoidX = ellipsoidX != 0 ? ellipsoidX : 1;
        ellipsoidY = ellipsoidY != 0 ? ellipsoidY : 1;
        ellipsoidZ = ellipsoidZ != 0 ? ellipsoidZ : 1;
        if (tmpAnimations.isEmpty()) throw new IllegalStateException("no animations");
        for (Animation animation : tmpAnimations) {
            // The pairing distance is given in model units and is scaled here by the avatar scale,
            // for example 2 with scale 1.5 becomes 3.
            animation.distanceToPair *= scale;
            this.animations.put(animation.name, animation);
        }
        for (VariationGroup variationGroup : tmpVariationGroups) {
            this.variationGroups.put(variationGroup.name, variationGroup);
            // set default variations
            if (variationGroup.defaultVariation != null) {
                Variation variation = variationGroup.variations.get(variationGroup.defaultVariation);
                // MESH and MATH both become an Info3D MESH variation and the two TEXTURE_ kinds
                // become BOTH, each carrying the default texture. Plain TEXTURE carries no texture
                // name; this is the same mapping as VariationGroup.getDefaultInfo3DVariation.
                switch (variation.type) {
                case MESH:
                case MATH:
                    this.defaultVariations.add(new Info3D.Variation(Info3D.Variation.Type.MESH, variationGroup.name, variation.name, variation.defaultTexture));
                    break;
                case TEXTURE_MESH:
                case TEXTURE_MATH:
                    this.defaultVariations.add(new Info3D.Variation(Info3D.Variation.Type.BOTH, variationGroup.name, variation.name, variation.defaultTexture));
                    break;
                case TEXTURE:
                    this.defaultVariations.add(new Info3D.Variation(Info3D.Variation.Type.TEXTURE, variationGroup.name, variation.name));
                    break;
                default:
                    throw new AssertionError("variation.type: " + variation.type);
                }
            }
        }
        // From here on the set can't change; getDefaultVariations hands out a new SafeSet built
        // from it.
        this.defaultVariations = Collections.unmodifiableSet(this.defaultVariations);
        countFrames();
        for (WorldInfo.LodLevel lod : this.tmpLodLevels) {
            this.lodLevels.put(lod.level, lod);
        }
        // Example: lodLevel 3 needs 2 entries when noneLodAllowed is false and 3 when it is true.
        // The entries must be keyed 1..count.
        int requiredLodCount = noneLodAllowed ? lodLevel : lodLevel - 1;
        if (this.lodLevels.size() != requiredLodCount) {
            throw new IllegalStateException(requiredLodCount + " lod levels required for avatar, current: " + this.lodLevels.size());
        }
        {
            // Distances must rise strictly with the level. For example 10, 20, 20 fails at level 3
            // because 20 is not above 20; the first level only needs a distance above 0.
            float lastDistance = 0;
            for (int i = 1; i <= requiredLodCount; ++i) {
                try {
                    WorldInfo.LodLevel lodLevel = this.lodLevels.get(i);
                    if (lodLevel.distance <= lastDistance)
                        throw new IllegalStateException("lod distance " + i + " is (" + lodLevel.distance
                                + ") is <= previous one (" + lastDistance + ")");
                    else
                        lastDistance = lodLevel.distance;
                } catch (NoSuchElementException e) {
                    // A level number absent from the map surfaces here when the lookup throws
                    // NoSuchElementException, even though the size check passed, for example keys
                    // 1 and 3 where 1 and 2 are required.
                    throw new IllegalStateException("missing lod level " + i);
                }
            }
        }
        for (Sound sound : tmpSounds) {
            // Only one sound per action name is allowed; a second one throws instead of
            // overwriting the first.
            if (this.sounds.containsKey(sound.action)) {
                throw new IllegalStateException("duplicate sound for action: " + sound.action);
            }
            this.sounds.put(sound.action, sound);
        }
        for (Action action : this.tmpActions) {
            if (! this.animations.containsKey(action.animation)) {
                throw new IllegalStateException("animation for action not found: " + action);
            }
            this.actions.put(action.name, action);
            for (Display display : action.displays.values()) {
                // Reuses the language's existing word map or starts a new one. A word repeated
                // within one language maps to the last action that uses it.
                Map<String, Action> map = this.actionWords.containsKey(display.language) ? this.actionWords.get(display.language) : new LinkedHashMap<String, Action>();
                map.put(display.display, action);
                this.actionWords.put(display.language, map);
            }
        }
        // Maps word count to language. Languages with equal counts share one key, so the number of
        // keys is the number of distinct counts.
        Map<Integer, String> sizes = new LinkedHashMap<Integer, String>();
        for (Map.Entry<String, Map<String, Action>> locales : this.actionWords.entrySet()) {
            sizes.put(locales.getValue().size(), locales.getKey());
            // Each ordered pair of distinct languages is compared. A word shared by two languages
            // only warns when it leads to different actions; the same action under the same word
            // is allowed.
            for (Map.Entry<String, Map<String, Action>> otherLocales : this.actionWords.entrySet()) {
                if (locales.getKey().equals(otherLocales.getKey())) continue;
                for (String hotword : locales.getValue().keySet()) {
                    Action action = locales.getValue().get(hotword);
                    Action otherAction = otherLocales.getValue().get(hotword);
                    if (otherAction != null && ! otherAction.name.equals(action.name)) {
                        Logger.getLogger().warning("duplicate hot word {0} in locales: {1}, {2}", hotword, locales.getKey(), otherLocales.getKey());
                    }
                }
            }
        }
        // Example: en and de with 5 words and fr with 4 give {5=de, 4=fr}, two keys, so a warning
        // is logged. This only warns; it doesn't reject the data.
        if (sizes.size() > 1) {
            Logger.getLogger().warning("hot words sizes differ for locales: {0}", sizes);
        }
    }

    /**
     * Works on a copy of the given vector and scales each axis by its factor, for example (2, 4,
     * 2) with factors (1, 0.5, 1) gives (2, 2, 2). The argument is left unchanged.
     */
    public SimpleVector getCorrectedBodyEllipsoid(SimpleVector elliposid) {
        SimpleVector bodyEllipsoid = new SimpleVector(elliposid);
        bodyEllipsoid.x *= this.ellipsoidX;
        bodyEllipsoid.y *= this.ellipsoidY;
        bodyEllipsoid.z *= this.ellipsoidZ;
        return bodyEllipsoid;
    }

    public Set<Info3D.Variation> getDefaultVariations() {
        return new Util.SafeSet<Info3D.Variation>(this.defaultVariations);
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Searches the languages in insertion order and returns the first action found, or null when
     * no language has the word.
     */
    public Action getActionForHotWord(String word) {
        for (Map<String, Action> map : this.actionWords.values()) {
            Action ret = map.get(word);
            if (ret != null) return ret;
        }
        return null;
    }

    /**
     * The list is built once from actions in insertion order and kept, so a button index always
     * maps to the same action. Indices at or past the end return null.
     */
    public Action getAction(int mappedButton) {
        if (this.actionList == null) this.actionList = new ArrayList<Action>(this.actions.values());
        if (mappedButton >= this.actionList.size()) return null;
        return this.actionList.get(mappedButton);
    }

    /**
     * Total frames over all animations, for example 10 + 24 gives 34. It is called after
     * animations has been filled.
     */
    private void countFrames() {
        this.frameCount = 0;
        for (Animation animation : this.animations.values()) {
            this.frameCount += animation.numberOfFrames;
        }
    }

    public String toString() {
        return "AvatarInfo " + this.animations.size() + " animations, " + this.frameCount + " frames, " + this.variationGroups.size() + " variation groups";
    }

    /**
     * Describes one animation clip: frame count, loop range, playback period, and options for
     * animations played with a partner.
     */
    public static class Animation implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Zero is the "not given" marker, so an explicit loopStart or loopEnd of 0 can't be told
         * from an absent one.
         */
        private static final int UNSET = 0;

        public String name;
        public int numberOfFrames = UNSET;
        public int loopStart = UNSET;
        public int loopEnd = UNSET;

        /** Duration of one playback in seconds */
        public float period = 1;

        public float completeSpeed = 1f;

        /** If true, loop indices are relative to numberOfFrames - 1, otherwise to numberOfFrames */
        public boolean useClamping = false;
        public boolean derived = false;
        public boolean completesAtEnd = false;

        /**
         * Loop bounds as fractions of the clip, derived in jibxPostSet and used by the period
         * methods.
         */
        public float loopStartIndex = 0;
        public float loopEndIndex = 1;
        public boolean forPair = false;
        public float distanceToPair = 0;
        public float rotationForPair = 0;

        public int repeats = 0;

        private transient ArrayList<Frame> tmpFrames = new ArrayList<Frame>();
        public final Map<Integer, Frame> frames = new Util.SafeMap<Integer, Frame>();

        private Animation() {}
        /**
         * Loops over the whole clip: start 0, end frames - 1.
         */
        public Animation(String name, int frames) {
            this(name, frames, 1, 0, frames-1);
        }
        public Animation(String name, int numberOfFrames, int cycles, int loopStart, int loopEnd) {
            this.name = name;
            this.numberOfFrames = numberOfFrames;
            this.loopStart = loopStart;
            this.loopEnd = loopEnd;
            this.jibxPostSet();
        }

        /**
         * A zero completeSpeed read from a stream is reset to 1, as in jibxPostSet. Transient
         * fields such as tmpFrames are not restored from the stream.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            this.completeSpeed = this.completeSpeed == 0 ? 1 : this.completeSpeed;
        }

        void jibxPostSet() {
            this.loopStart = this.loopStart == UNSET ? 0 : this.loopStart;
            // A loopEnd left at 0 becomes the last frame, for example 9 for 10 frames.
            this.loopEnd = this.loopEnd == UNSET ? this.numberOfFrames-1 : this.loopEnd;
            this.repeats = this.repeats == 0 ? 1 : this.repeats;
            this.completeSpeed = this.completeSpeed == 0 ? 1 : this.completeSpeed;
            // Needs at least 2 frames, a positive period, and 0 <= loopStart < loopEnd <
            // numberOfFrames; otherwise the animation's description is thrown.
            if (this.numberOfFrames < 2 || this.period <= 0
                    || this.loopStart < 0 || this.loopEnd >= this.numberOfFrames
                    || this.loopStart >= this.loopEnd)
                throw new IllegalArgumentException(this.toString());
            // Example with 10 frames, loop 2..8: clamping gives 2/9 = 0.222 and 8/9 = 0.889,
            // wrapping gives 0.2 and 0.8.
            if (this.useClamping) {
                this.loopStartIndex = (float) this.loopStart / (this.numberOfFrames-1);
                this.loopEndIndex = (float) this.loopEnd / (this.numberOfFrames-1);
            } else {
                this.loopStartIndex = (float) this.loopStart / this.numberOfFrames;
                this.loopEndIndex = (float) this.loopEnd / this.numberOfFrames;
            }
            for (Frame frame : this.tmpFrames) {
                // Frame numbers must lie below numberOfFrames. A repeated number replaces the
                // earlier frame.
                if (frame.no >= this.numberOfFrames) throw new IllegalArgumentException("frame no: " + frame.no + " for " + this.name);
                this.frames.put(frame.no, frame);
            }
        }

        /** Can be used for 1 repeat only */
        public float getPeriod() {
            return this.getPeriod(1);
        }

        /**
         * One play takes period, and each extra repeat adds the loop fraction of period. Example:
         * period 2, loop 0.2..0.8, 3 repeats gives 2 * (1 + 0.6 * 2) = 4.4. One repeat gives 2,
         * zero gives 0.8, and a negative count returns -1.
         */
        public float getPeriod(int repeats) {
            if (repeats < 0) return -1;
            return this.period * (1 + (this.loopEndIndex - this.loopStartIndex) * (repeats - 1));
        }

        /**
         * Drops the tail after the loop end. In the example above, 4.4 - 2 * 0.2 = 4.0; the -1 for
         * negative repeats is passed through unchanged.
         */
        public float getLoopPeriod(int repeats) {
            float period = this.getPeriod(repeats);
            if (period < 0) return period;
            return this.getPeriod(repeats) - this.period * (1 - this.loopEndIndex);
        }

        /**
         * Time from the loop end to the end of the clip, for example 2 * (1 - 0.8) = 0.4.
         */
        public float getCompletePeriod() {
            return this.period * (1 - this.loopEndIndex);
        }

        @Override
        public int hashCode(){
            // Equality and hashing use only the name, matching how animations are keyed; a null
            // name hashes to -1.
            return this.name == null ? -1 : this.name.hashCode();
        }

        @Override
        public boolean equals(Object other){
            return other instanceof Animation ? this.equals((Animation) other) : false;
        }

        public boolean equals(Animation other){
            return Util.equals(this.name, other.name);
        }

        @Override
        public String toString() {
            return "Animation (" + (this.useClamping ? "clamping" : "wrapping") + "): " + this.name + ", frames: " + this.numberOfFrames + " loop: " + this.loopStart + "-" + this.loopEnd + " in " + this.period + " seconds";
        }
    }

    public static class Frame implements Serializable {
        private static final long serialVersionUID = 1L;

        public int no;
        public String uses;

        public String toString() {
            return "Frame(" + this.no + "): " + this.uses;
        }
    }

    public static class Display implements Serializable {
        private static final long serialVersionUID = 1L;
        public String language;
        public String display;
    }

    /**
     * Base for items with a default label plus per-language labels keyed by language code.
     */
    public static class Displayable implements Serializable {
        private static final long serialVersionUID = 1L;

        protected String display = null;
        protected transient ArrayList<Display> tmpDisplays;
        protected final Map<String, Display> displays = new Util.SafeMap<String, Display>();

        protected void jibxPostSet() {
            for (Display display : this.tmpDisplays) {
                this.displays.put(display.language, display);
            }
        }

        /**
         * Looks up the locale's language code, for example "de" for German, and falls back to the
         * plain display when that language has no entry.
         */
        public String getDisplay(Locale locale) {
            return this.displays.containsKey(locale.getLanguage()) ? this.displays.get(locale.getLanguage()).display : this.display;
        }
    }

    public static class VariationGroup extends Displayable implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;
        public int drawOrder = 0;
        public String defaultVariation;
        public boolean hidden = false;
        public boolean noneAllowed = false;
        public boolean noneSellable = false;
        public int nonePrice;

        private transient ArrayList<Variation> tmpVariations;
        public final Map<String, Variation> variations = new Util.SafeMap<String, Variation>();


        @Override
        protected void jibxPostSet() {
            super.jibxPostSet();
            for (Variation variation : this.tmpVariations) {
                this.variations.put(variation.name, variation);
            }
            // Rules: selling "none" requires none to be allowed; a group that disallows none needs
            // a default. The default must exist and cost nothing, and a group with no default
            // can't charge for none.
            if (! this.noneAllowed && this.noneSellable) throw new IllegalStateException("!noneAllowed & noneSellable @ " + this.name);
            if (! this.noneAllowed && this.defaultVariation == null) {
                throw new IllegalStateException("default variation must be given for not none allowed group: " + this.name);
            }
            if (this.defaultVariation != null) {
                if (! this.variations.containsKey(this.defaultVariation)) {
                    throw new IllegalStateException("default variation does not exist: '" + this.defaultVariation + "' @ '" + this.name + "'");
                }
                if (this.variations.get(this.defaultVariation).price > 0) {
                    throw new IllegalStateException("default variation is not free: '" + this.defaultVariation + "' @ '" + this.name + "' : " + this.variations.get(this.defaultVariation).price + " papels");
                }
            }
            if (this.defaultVariation == null && this.noneSellable && this.nonePrice > 0) {
                throw new IllegalStateException("default variation is none and not free: '" + this.name + "' : " + this.nonePrice + " papels");
            }
        }

        /**
         * Returns null when the group has no default, meaning none is the default.
         */
        public Info3D.Variation getDefaultInfo3DVariation() {
            if (this.defaultVariation == null) return null;
            Variation variation = this.variations.get(this.defaultVariation);
            switch (variation.type) {
            case MESH:
            case MATH:
                return new Info3D.Variation(Info3D.Variation.Type.MESH, this.name, variation.name, variation.defaultTexture);
            case TEXTURE_MESH:
            case TEXTURE_MATH:
                return new Info3D.Variation(Info3D.Variation.Type.BOTH, this.name, variation.name, variation.defaultTexture);
            case TEXTURE:
                return new Info3D.Variation(Info3D.Variation.Type.TEXTURE, this.name, variation.name);
            default:
                throw new AssertionError("variation.type: " + variation.type);
            }
        }

        public String toString() {
            return "VariationGroup (" + this.name + ")";
        }
    }

    public static class Variation extends Displayable implements Serializable {
        private static final long serialVersionUID = 1L;

        public static enum Type {
        MATH, MESH, TEXTURE, TEXTURE_MESH, TEXTURE_MATH;
        }

        public String name;
        public String defaultTexture;
        public int transparency = -1;
        public boolean noCulling = false;
        public boolean hidden = false;
        public int price;

        private transient String typeString = null;
        private Type type;
        private transient ArrayList<Texture> tmpTextures;
        public final Map<String, Texture> textures = new Util.SafeMap<String, Texture>();


        private Variation() {}

        public Variation(Type type, String name, String defaultTexture) {
            this.type = type;
            this.name = name;
            this.defaultTexture = defaultTexture;
        }

        public Texture getDefaultTexture() {
            return this.textures.get(this.defaultTexture);
        }

        protected void jibxPostSet() {
            super.jibxPostSet();
            // "none" is reserved in any letter case. English-locale lower-casing keeps the
            // comparison independent of the default locale.
            if (this.name.toLowerCase(Locale.ENGLISH).equals("none")) {
                throw new IllegalArgumentException("name not allowed: " + this.name);
            }
            // The type comes from typeString, matched without regard to case. A null or unknown
            // string throws.
            if ("math".equalsIgnoreCase(this.typeString)) {
                this.type = Type.MATH;
            } else if ("mesh".equalsIgnoreCase(this.typeString)) {
                this.type = Type.MESH;
            } else if ("texture".equalsIgnoreCase(this.typeString)) {
                this.type = Type.TEXTURE;
            } else if ("texture_mesh".equalsIgnoreCase(this.typeString)) {
                this.type = Type.TEXTURE_MESH;
            } else if ("texture_math".equalsIgnoreCase(this.typeString)) {
                this.type = Type.TEXTURE_MATH;
            } else {
                throw new IllegalArgumentException("type: " + this.typeString);
            }
            for (Texture texture : this.tmpTextures) {
                this.textures.put(texture.name, texture);
            }
            // Every type except TEXTURE needs at least one texture and a default texture whose
            // name is among them.
            switch (this.type) {
            case MESH:
            case MATH:
            case TEXTURE_MESH:
            case TEXTURE_MATH:
                if (this.textures.isEmpty()) throw new IllegalStateException("no texture found for type: " + this.type + "' @ '" + this.name + "'");
                if (this.defaultTexture == null) {
                    throw new IllegalStateException("default texture must be given for type: " + this.type + "' @ '" + this.name + "'");
                }
                if (! this.textures.containsKey(this.defaultTexture)) {
                    throw new IllegalStateException("default texture does not exist: '" + this.defaultTexture + "' @ '" + this.name + "'");
                }
                break;
            case TEXTURE:
                break;
            default:
                throw new AssertionError("type: " + this.type);
            }
        }

        public Type getType() {
            return this.type;
        }

        public String toString() {
            return "Variation (" + this.type + "): " + this.name + ", " + this.textures.size() + " textures";
        }
    }

    public static class Texture implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Same value as the default transparency, which marks "no transparency given".
         */
        public static final int UNSET = -1;

        public String name;
        public int transparency = -1;
        private transient String transparencyString = null;
        public boolean hidden = false;
        public int price;

        void jibxPostSet() {
            if (this.name.toLowerCase(Locale.ENGLISH).equals("none")) {
                throw new IllegalArgumentException("name not allowed: " + this.name);
            }
            // transparency is read as a string and parsed here
            if (this.transparencyString != null) this.transparency = Integer.parseInt(this.transparencyString);
        }

        public String toString() {
            return "Texture (" + this.name + ")";
        }
    }

    public static class Sound implements Serializable {
        private static final long serialVersionUID = 1L;
        public String action;
        public String sound;

        public String toString() {
            return "Sound " + this.action + ":" + this.sound;
        }
    }

    /**
     * A named user action that plays an animation a number of times and carries per-language
     * display words. AvatarInfo turns those words into hot words.
     */
    public static class Action extends Displayable implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String animation;
        public int repeats = 1;

        protected void jibxPostSet() {
            super.jibxPostSet();
            // Zero repeats is read as unset and becomes 1.
            if (this.repeats == 0) this.repeats = 1;
        }

        public String toString() {
            return "Action " + this.name + ":" + this.animation;
        }
    }
}
