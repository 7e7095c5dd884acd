package raft.karga.world;

import com.threed.jpct.SimpleVector;

/**
 * Action or command for an object in the world.
 */
public abstract class Command {
    //DATA TYPES
    public static enum Type {
        MOVE_TO,
    }

    //FIELDS
    public final Type type;

    //CONSTRUCTOR
    protected Command(Type type) {
        this.type = type;
    }

    //DATA TYPES
    public static class MoveTo extends Command {
        public final SimpleVector location;
        public final SimpleVector direction;
        public MoveTo(SimpleVector location, SimpleVector direction) {
            super(Type.MOVE_TO);
            // Copies, so later changes to the caller's vectors do not change the command.
            this.location = new SimpleVector(location);
            this.direction = new SimpleVector(direction);
        }
    }
}
