/*
 * Actions offered for world or user objects, each with a localized label and an act method.
 * SeizeAction claims a seize point: it marks it as seized locally, switches to the front camera,
 * and walks the avatar there right away. Only then does it ask the server in the background. On
 * success it plays the point's animation on the main thread; on failure it undoes the walk and the
 * local seize, but only if that walk is still playing.
 */
package raft.karga.world;

import java.util.Arrays;
import java.util.Locale;

import raft.karga.client.Gui;
import raft.karga.core.Logger;
import raft.karga.core.Util3D;

/**
 * Action related to the world objects or user objects. After interaction is triggered, it sends a message to the server.
 */
public interface Interaction {
    //METHODS
    String getDisplay(Locale locale);
    void act(Gui gui, UserWorld world);

    //DATA TYPES
    public static class SeizeAction implements Interaction {
        //FIELDS
        final Logger logger = Logger.getLogger();
        /**
         * Supplies the name, location, direction, animation key and label of the point.
         */
        final WorldInfo.Seizable seizable;

        //CONSTRUCTOR
        public SeizeAction(WorldInfo.Seizable seizable) {
            this.seizable = seizable;
        }

        @Override
        public String getDisplay(Locale locale) {
            return this.seizable.getDisplay(locale);
        }

        @Override
        public void act(Gui gui, UserWorld world) {
            try {
                final User3D user3d = world.getUser();

                // Marks the point as seized locally before the server confirms it, so the walk can
                // start without waiting.
                user3d.user.seizePoint(this.seizable.name);

                world.cameraman.setView(Cameraman.View.THIRD_PERSON_FRONT);

                Util3D.Position position = new Util3D.Position(this.seizable.location, this.seizable.direction);
                final PlaySequence goSequence = new PlaySequence(user3d, Arrays.asList((PlaySequence.Segment)new PlaySequence.Movement(position, Util3D.Step.FORWARD)), false);
                user3d.playSequence(goSequence);

                // The server call runs off the main thread, and every change to the avatar is
                // posted back to it.
                gui.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gui.getConnector().getSession().seizePoint(seizable.name);

                            gui.runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    user3d.playSequence(new PlaySequence(user3d, user3d.avatarInfo.animations.get(seizable.animation), false, -1));
                                    logger.info("seized {0}", seizable.name);
                                }
                            });
                        } catch (Exception e) {
                            gui.runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rolls back only if the walk is still the current sequence,
                                    // so a sequence the user started meanwhile is not cut off.
                                    if (user3d.getPlaySequence() == goSequence) {
                                        user3d.playSequence(null);
                                        user3d.user.releasePoint(seizable.name);
                                        logger.info("cancelled go sequence for seize point {0}", seizable.name);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                // Failures in the local setup are logged and not rethrown, so a failed action
                // leaves the caller running.
                this.logger.warning(e);
            }
        }
    }
}
