package raft.karga.core;

import com.threed.jpct.SimpleVector;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * 3d world related data for any object. data is intended for only world-related features.
 * 
 * objects of instances of this class are sent via net aspects to clients and the server to provide access to these
 * common settings to all object; examples are client visibility and position.
 */
public class Info3D implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * the defaults are the origin facing +z (0,0,1), invisible, not away, and null variations for
     * none set.
     */
    private SimpleVector location = new SimpleVector(0,0,0);
    private SimpleVector direction = new SimpleVector(0,0,1);
    private boolean visible = false;
    private boolean away = false;
    private Set<Variation> variations = null;

    // move-ment 3d
    
    public SimpleVector getLocation()
    {
        return location;
    }// end getLocation

    public void setLocation(SimpleVector position)
    {
        // stores the given vector itself, so later changes to that vector show through here.
        this.location = position;
    }// end setLocation

    public SimpleVector getDirection()
    {
        return direction;
    }// end getDirection

    public void setDirection(SimpleVector direction)
    {
        this.direction = direction;
    }// end setDirection

    public Util3D.Position getPosition()
    {
        return new Util3D.Position(location, direction);
    }// end getPosition

    // settings

    public boolean isVisible()
    {
        return visible;
    }// end isVisible

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }// end setVisible
    
    public boolean isAway()
    {
        return away;
    }// end isAway

    public void setAway(boolean away)
    {
        this.away = away;
    }// end setAway

    public Set<Variation> getVariations()
    {
        // null means no variations were ever set, which is different from an empty set.
        return variations == null ? null : Collections.unmodifiableSet(variations);
    }// end getVariations
    
    public void setVariations(Collection<Variation> variations)
    {
        if(variations == null)
        {
            this.variations = null;
        }//end if
        else
        {
            this.variations = new Util.SafeSet<Variation>(variations);
        }//end else
    }// end setVariations
    
    /**
     * a linear search that returns the first variation with the group in set iteration order, or
     * null when there is none or nothing is set.
     */
    public Variation getVariation(String group)
    {
        if (variations == null)
        {
            return null;
        }//end if
        for (Variation variation : variations)
        {
            if (variation.group.equals(group))
            {
                return variation;
            }//end if
        }//end for
        return null;
    }// end getVariation

    public Set<Variation> getVariationsOfType(Variation.Type type)
    {
        // always returns a new set, which is empty when nothing is set, unlike getVariations,
        // which can return null.
        Set<Variation> result = new Util.SafeSet<Variation>();
        if (variations == null)
        {
            return result;
        }//end if
        for (Variation variation : variations)
        {
            if (variation.type == type)
            {
                result.add(variation);
            }//end if
        }//end for
        return result;
    }// end getVariationsOfType

    // other

    /**
     * copies location, direction, visibility and variations of other to this instance
     */
    public void copy(Info3D other)
    {
        // away is left unchanged, and the vectors are shared with other rather than cloned.
        setLocation(other.location);
        setDirection(other.direction);
        setVisible(other.visible);
        setVariations(other.variations);
    }// end copy

    @Override
    public String toString()
    {
        return "Info3D" + " " + (visible ? "visible" : "un-visible") + " @: " + Util.Format.format(location) + " +: "
            + Util.Format.format(direction);
    }// end toString
    
    // classes

    public static class Variation implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public static enum Type
        {
            TEXTURE, MESH, BOTH, NONE;
        }// end Type

        public final Type type;
        public final String group;
        public final String name;
        public final String texture;

        /**
         * sets type to NONE and name to 'NONE' for clients to see they have a NONE-Type variation for a specific group
         */
        public Variation(String group)
        {
            this(Type.NONE, group, null, null);
        }// end Variation

        /**
         * creates a variation without texture; MESH and BOTH types need a texture, so they are refused here
         */
        public Variation(Type type, String group, String name)
        {
            this(type, group, name, null);
        }// end Variation

        /**
         * texture parameter must be given for MESH and BOTH types. NONE type ignores name and texture
         */
        public Variation(Type type, String group, String name, String texture)
        {
            this.type = type;
            this.group = group;
            switch (type)
            {
            // NONE replaces whatever name and texture were given, so name is never null for this
            // type.
            case NONE:
                name = "NONE";
                texture = null;
                break;
            // TEXTURE accepts a null name and a null texture.
            case TEXTURE:
                break;
            case MESH:
            case BOTH:
                if (texture == null)
                {
                    throw new IllegalArgumentException("texture" + " must be given for non-" + Type.TEXTURE.name()
                        + " type");
                }//end if
                break;
            default:
                // only an enum constant added later reaches this branch; a null type already fails
                // at the switch with NullPointerException.
                throw new AssertionError("type: " + type);
            }//end switch
            this.name = name;
            this.texture = texture;
        }// end Variation

        @Override
        public String toString()
        {
            return "Variation (" + type + ") " + group + ":" + name + ":" + texture;
        }// end toString

        @Override
        public int hashCode()
        {
            // uses only group and name, which stays consistent with equals; a null group or name
            // throws NullPointerException.
            return group.hashCode() + name.hashCode();
        }// end hashCode

        @Override
        public boolean equals(Object other)
        {
            // instanceof is false for null, so equals(null) returns false instead of throwing.
            return other instanceof Variation ? equals((Variation) other) : false;
        }// end equals

        public boolean equals(Variation other)
        {
            // type is compared directly because the constructor's switch has already rejected a
            // null type; the other fields may be null.
            return type.equals(other.type) && Util.equals(group, other.group) && Util.equals(name, other.name)
                && Util.equals(texture, other.texture);
        }// end equals
    }// end class
}// end Info3D
