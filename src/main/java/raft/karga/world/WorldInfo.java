/*
 * Holds one world's settings: rendering limits, light and fog, textures, map and LOD objects,
 * named entries, exits, seizable points, credits and terrain. jibxPostSet reads nested items from
 * transient tmp lists, checks them, multiplies the listed distances and locations by scale, and
 * files them into sets and name-keyed maps. LodObject, LodLevel and MapObject run their own
 * jibxPostSet checks. Exit, Seizable and Release turn their tmp display lists into language-keyed
 * maps for getDisplay. getAllTextureNames and toString read the filled collections afterwards.
 */
package raft.karga.world;

import com.threed.jpct.Config;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Util;
import raft.karga.sound.SoundsInfo;

public class WorldInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String MAIN_ENTRY_NAME = "main";

    public final String name = null;
    public final String version = null;
    /**
     * Multiplies the distances and locations in jibxPostSet and must be greater than zero; 1
     * leaves them unchanged.
     */
    public float scale = 1f;
    public int fps = 25;
    public float oneMeter = 1;
    public final SimpleVector bodyEllipsoid = new SimpleVector(10, 30, 10);
    /**
     * These defaults come from jPCT's global Config values when the object is created; of them
     * only farPlane and linearDiv are later multiplied by scale.
     */
    public float farPlane = Config.farPlane;
    public int maxPolygons = Config.maxPolysVisible;
    public float maxCameraDistance = 0;
    public float linearDiv = Config.linearDiv;
    public int lightMul = Config.lightMul;
    /**
     * -1 is the unset value; jibxPostSet turns a bound 0 into -1 too, and this distance is not
     * scaled.
     */
    public float lightDiscardDistance = -1;
    public Color lightColor = null;
    public Color ambientLight = null;
    public Color fogColor = new Color(0, 0, 0);
    public boolean fadeoutLight = true;
    public float fogStartDistance = 0;
    public float fogEndDistance = 0;
    /**
     * Lights are bound straight into this list, not through a tmp list, and jibxPostSet scales
     * their locations in place.
     */
    public final ArrayList<WorldInfo.Light> lights = new ArrayList<WorldInfo.Light>();
    public final ArrayList<WorldInfo.Credit> credits = new ArrayList<WorldInfo.Credit>();
    public final String skyBoxTexture = null;

    /**
     * Each transient tmp list is read only by jibxPostSet, which copies its contents into the
     * matching set or map, so all of them must be non-null when it runs.
     */
    private transient ArrayList<Texture> tmpTextures;
    public final Set<WorldInfo.Texture> textures = new Util.SafeSet<WorldInfo.Texture>();

    private transient ArrayList<MapObject> tmpMapObjects;
    public final Set<MapObject> mapObjects = new Util.SafeSet<MapObject>();

    private transient ArrayList<LodObject> tmpLodObjects;
    public final Map<String, LodObject> lodObjects = new Util.SafeMap<String, LodObject>();

    private transient ArrayList<Entry> tmpEntries;
    public final Map<String, WorldInfo.Entry> entries = new Util.SafeMap<String, WorldInfo.Entry>();

    private transient ArrayList<Exit> tmpExits;
    public final Map<String, WorldInfo.Exit> exits = new Util.SafeMap<String, WorldInfo.Exit>();

    private transient ArrayList<Seizable> tmpSeizables;
    public final Map<String, WorldInfo.Seizable> seizables = new Util.SafeMap<String, WorldInfo.Seizable>();

    public final SoundsInfo soundsInfo = null;

    // validates the bound values, applies the scale and fills the lookup collections
    private void jibxPostSet() {
        // All checks come before any scaling, so a rejected world throws with its fields
        // untouched; any single entry satisfies this, whatever its name.
        if (tmpEntries.isEmpty()) {
            throw new IllegalStateException("no entry in world: " + name);
        }
        if (oneMeter <= 0) {
            throw new IllegalArgumentException("oneMeter: " + oneMeter);
        }
        if (scale <= 0) {
            throw new IllegalArgumentException("scale: " + scale);
        }
        // Example with scale 2: oneMeter 1 becomes 2, farPlane 1000 becomes 2000, and a fog range
        // of 100 to 400 becomes 200 to 800. Since scale is positive, fog start stays before fog
        // end.
        oneMeter *= scale;
        farPlane *= scale;
        linearDiv *= scale;
        fogStartDistance *= scale;
        fogEndDistance *= scale;
        if (lightDiscardDistance == 0) {
            lightDiscardDistance = -1;
        }

        // Texture and MapObject compare by file alone, so two bound items naming the same file
        // count as one set element.
        for (WorldInfo.Texture texture : tmpTextures) {
            textures.add(texture);
        }
        for (MapObject mapObject : tmpMapObjects) {
            mapObjects.add(mapObject);
        }

        // LodLevel distances are scaled here. Because scale is positive, the strictly rising order
        // that LodObject.jibxPostSet demands stays rising.
        for (LodObject lodObject : tmpLodObjects) {
            for (LodLevel lodLevel : lodObject.lodLevels.values()) {
                lodLevel.distance *= scale;
            }
            lodObjects.put(lodObject.name, lodObject);
        }

        // Entry and seizable locations are scaled in place; their direction vectors are left as
        // bound.
        for (Entry entry : tmpEntries) {
            entry.location.scalarMul(scale);
            entries.put(entry.name, entry);
        }
        // Exits carry no coordinates, so nothing is scaled. An exit whose toNode equals this
        // world's name is rejected, after it has already been put into exits.
        for (Exit exit : tmpExits) {
            exits.put(exit.name, exit);
            if (exit.toNode.equals(name)) {
                throw new IllegalStateException("exit '" + exit.name + "' leads to same node: " + name);
            }
        }
        for (Seizable seizable : tmpSeizables) {
            seizable.location.scalarMul(scale);
            // Each seizable needs a non-null release, whose location is scaled along with the
            // seizable's own.
            seizable.release.location.scalarMul(scale);
            seizables.put(seizable.name, seizable);
        }
        for (WorldInfo.Light light : lights) {
            light.location.scalarMul(scale);
        }

        // Matching ignores case: "gravel" gives GRAVEL. Locale.ENGLISH keeps upper-casing
        // independent of the default locale. An unknown name makes valueOf throw
        // IllegalArgumentException; a null string keeps GRASS.
        if (terrainString != null) {
            terrain = Terrain.valueOf(terrainString.toUpperCase(Locale.ENGLISH));
        }

        // The two fixed credits are inserted at positions 0 and 1, ahead of any bound credits;
        // every run of this method inserts them again.
        credits.add(0, new Credit("designed and coded by d e v", "www.studio.example", "contact@studio.example"));
        credits.add(1, new Credit("3d engine by Mark Tanner", "www.jpct.net", "info@jpct.net"));
    }

    /**
     * Unites every Texture.file with each non-null LodObject.texture; the HashSet merges a name
     * found in both, and the result has no defined order.
     */
    public Collection<String> getAllTextureNames() {
        final Set<String> result = new HashSet<String>();
        for (WorldInfo.Texture texture : textures) {
            result.add(texture.file);
        }
        for (WorldInfo.LodObject lodObject : lodObjects.values()) {
            if (lodObject.texture != null) {
                result.add(lodObject.texture);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "WorldInfo " + name + " scale: " + scale + " fps: " + fps + ", " + textures.size() + " textures, " + lights.size() + " lights, " + entries.size() + " entries, " + exits.size() + " exits, " + mapObjects.size() + " map object files, " + lodObjects.size() + " lod objects, " + seizables.size() + " seizable points, " + soundsInfo;
    }

    /**
     * A light's position, color, slot number no (-1 until assigned) and an attached cube object.
     */
    public static class Light implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name = null;
        public SimpleVector location = null;
        public Color color = Color.GRAY;
        public int no = -1;
        public Object3D cube = null;

        private Light() {
        }

        /**
         * The location is copied, so scaling this light in place never changes the caller's
         * vector.
         */
        public Light(SimpleVector location, Color color) {
            this.location = new SimpleVector(location);
            this.color = color;
        }

        public String toString() {
            return "Light (" + no + "), " + color + ") @ " + location;
        }
    }

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String name = null;
        public final SimpleVector location = null;
        public final SimpleVector direction = null;

        public String toString() {
            return "Entry: " + name + ", @ " + Util.Format.format(location) + " + " + Util.Format.format(direction);
        }
    }

    public static class Exit implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String name = null;
        public final String toNode = null;
        public final String toEntry = null;
        public final String display = null;

        private transient ArrayList<Util.Display> tmpDisplays;
        private final Map<String, Util.Display> displays = new Util.SafeMap<String, Util.Display>();

        private void jibxPostSet() {
            for (Util.Display display : tmpDisplays) {
                displays.put(display.language, display);
            }
        }

        /**
         * Looks up by language code only, so a locale such as fr_CA uses the "fr" display. Without
         * a match it falls back to the display field; both pass through Util.String.htmlToUnicode.
         */
        public String getDisplay(Locale locale) {
            return displays.containsKey(locale.getLanguage()) ? Util.String.htmlToUnicode(displays.get(locale.getLanguage()).display) : Util.String.htmlToUnicode(display);
        }
    }

    public static class Credit implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String info;
        public final String web;
        public final String email;

        /**
         * Leaves info, web and email all null.
         */
        Credit() {
            this(null, null, null);
        }

        Credit(String info, String web, String email) {
            this.info = info;
            this.web = web;
            this.email = email;
        }
    }

    public static class LodObject implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String name = null;
        public final String texture = null;
        public int lodLevel = 1;
        public boolean autoLodDistance = true;
        public boolean noneLodAllowed = false;
        public int ocTreeSize = 0;
        public boolean useClones = false;
        public int transparency = -1;
        public boolean uncollidible = false;
        public boolean noCulling = false;
        public boolean forCollisionOnly = false;
        public boolean useCollisionObject = false;
        public boolean notMipMapped = false;
        public boolean excludeFromScan = false;

        private transient ArrayList<LodLevel> tmpLodLevels;
        public final Map<Integer, LodLevel> lodLevels = new Util.SafeMap<Integer, LodLevel>();

        private LodObject() {
        }

        /**
         * Rejects contradictory flags: an object used only for collision can be neither
         * uncollidible nor tied to a separate collision object.
         */
        void jibxPostSet() {
            if (forCollisionOnly && uncollidible) {
                throw new IllegalStateException("uncollidible & forCollisionOnly");
            }
            if (forCollisionOnly && useCollisionObject) {
                throw new IllegalStateException("forCollisionOnly & useCollisionObject");
            }

            for (WorldInfo.LodLevel lodLevel : tmpLodLevels) {
                lodLevels.put(lodLevel.level, lodLevel);
            }

            // The bound value of autoLodDistance is overwritten: it becomes true exactly when no
            // levels were given.
            autoLodDistance = lodLevels.isEmpty();
            if (!autoLodDistance) {
                // Example: lodLevel 3 with noneLodAllowed false gives n = 2, so levels 1 and 2
                // must both be present, with rising distances such as 50 then 120. With
                // noneLodAllowed true, levels 1 to 3 are needed.
                final int n = noneLodAllowed ? lodLevel : lodLevel - 1;
                if (lodLevels.size() != n) {
                    throw new IllegalStateException(n + " lod levels required for '" + name + "', current: " + lodLevels.size());
                }
                // Starting from 0 means level 1 needs a positive distance and each later level a
                // strictly larger one, so 50 then 50 fails.
                float previousDistance = 0;
                for (int i = 1; i <= n; i++) {
                    try {
                        final WorldInfo.LodLevel lodLevel = lodLevels.get(i);
                        if (lodLevel.distance <= previousDistance) {
                            throw new IllegalStateException("lod distance " + i + " for '" + name + "' is (" + lodLevel.distance + ") is <= previous one (" + previousDistance + ")");
                        }
                        previousDistance = lodLevel.distance;
                    } catch (java.util.NoSuchElementException nsee) {
                        throw new IllegalStateException("missing lod level " + i + " for: " + name);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "LodObject (" + name + ") autoLod: " + autoLodDistance + " lod levels: " + lodLevel;
        }
    }

    public static class LodLevel implements Serializable {

        private static final long serialVersionUID = 1L;

        public int level = 0;
        public float distance = 0;

        void jibxPostSet() {
            // Levels count from 1 and distances must be positive, so level 0 or distance 0 is
            // rejected.
            if (level < 1 || (distance <= 0)) {
                throw new IllegalStateException("level: " + level + " distance: " + distance);
            }
        }

        @Override
        public String toString() {
            return "LodLevel " + level + ": " + distance;
        }
    }

    public static class MapObject implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String file = null;
        public int transparency = -1;
        public boolean uncollidible = false;
        public int ocTreeSize = 0;
        public boolean merge = false;
        public boolean noCulling = false;
        public boolean forCollisionOnly = false;
        public boolean notMipMapped = false;
        public boolean excludeFromScan = false;

        void jibxPostSet() {
            if (forCollisionOnly && uncollidible) {
                throw new IllegalStateException("both uncollidible & forCollisionOnly");
            }
        }

        /**
         * Hash and equality use file alone, so the other flags never tell two map objects apart;
         * file must be non-null for these calls.
         */
        @Override
        public int hashCode() {
            return file.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            return (object instanceof MapObject) ? equals((MapObject) object) : false;
        }

        public boolean equals(MapObject mapObject) {
            return this.file.equals(mapObject.file);
        }

        @Override
        public String toString() {
            return "MapObject file: " + file;
        }
    }

    public static class Texture implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String file = null;

        @Override
        public int hashCode() {
            // Same rule as MapObject: identity is the file name, which must be non-null.
            return file.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            return (object instanceof Texture) ? equals((Texture) object) : false;
        }

        public boolean equals(Texture object) {
            return this.file.equals(object.file);
        }

        @Override
        public String toString() {
            return "Texture: " + file;
        }
    }

    public static class Seizable implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String name = null;
        public final String animation = null;
        public final SimpleVector location = null;
        public final SimpleVector direction = null;

        private transient ArrayList<Util.Display> tmpDisplays;
        private final Map<String, Util.Display> displays = new Util.SafeMap<String, Util.Display>();

        void jibxPostSet() {
            for (Util.Display display : tmpDisplays) {
                displays.put(display.language, display);
            }
        }

        /**
         * Falls back to the animation name rather than a separate display field when the locale's
         * language has no entry.
         */
        public String getDisplay(Locale locale) {
            return displays.containsKey(locale.getLanguage()) ? Util.String.htmlToUnicode(displays.get(locale.getLanguage()).display) : Util.String.htmlToUnicode(animation);
        }

        public final Release release = null;

        @Override
        public String toString() {
            return "Seizable: " + name;
        }
    }

    public static class Release implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String animation = null;
        public final SimpleVector location = null;
        public final SimpleVector direction = null;

        private transient ArrayList<Util.Display> tmpDisplays;
        private final Map<String, Util.Display> displays = new Util.SafeMap<String, Util.Display>();

        void jibxPostSet() {
            for (Util.Display display : tmpDisplays) {
                displays.put(display.language, display);
            }
        }

        /**
         * Same lookup as Seizable: the language code first, then the animation name, both through
         * htmlToUnicode.
         */
        public String getDisplay(Locale locale) {
            return displays.containsKey(locale.getLanguage()) ? Util.String.htmlToUnicode(displays.get(locale.getLanguage()).display) : Util.String.htmlToUnicode(animation);
        }

        @Override
        public String toString() {
            return "Release: " + animation;
        }
    }

    public enum Terrain {

        GRASS, GRAVEL, WATER, SNOW, SAND, CARPET, METAL, WOOD, STONE
    };
    /**
     * Raw terrain name as bound; transient, and read only by jibxPostSet to set terrain.
     */
    private transient String terrainString = null;
    public Terrain terrain = Terrain.GRASS;
}
