/*
 * Switches one model between several levels of detail by camera distance. Element 0 of objects is
 * this object and the further levels are hidden children, and doLoD shows at most one of them at a
 * time. The distance bands are built once in the constructor, either from ratios of the bounding
 * radius or from configured distances. Each regular band is followed by a buffer band of the same
 * level, so a neighbouring level only takes over once its own regular band is reached. World
 * registration and texturing are passed on to the extra levels.
 */
package raft.karga.world;

import com.threed.jpct.Camera;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import raft.karga.core.Logger;

public class LodObject extends KObject3D implements KargaWorld.LoDAble {

  private static final long serialVersionUID = 1L;
  private final Logger logger = Logger.getLogger();
  public final WorldInfo.LodObject lodInfo;
  /** consists of this object and lod objects */
  public final List<Object3D> objects;
  /**
   * Ordered by distance, regular and buffer bands alternate; the list starts at 0 and ends at
   * Float.MAX_VALUE, and getRange depends on this order.
   */
  private final List<LodRange> ranges;
  /** last level=first object */
  private int lastLevel = 1;


  public LodObject(WorldInfo.LodObject lodInfo, List<Object3D> objects) {
    this(lodInfo, objects, null);
  }

  public LodObject(WorldInfo.LodObject lodInfo, List<Object3D> objects, Object3D collisionObject) {
    super(objects.get(0), null, true);
    this.lodInfo = lodInfo;
    this.setCulling(!lodInfo.noCulling);
    setMoveCollisionObject(collisionObject);
    //check
    if (lodInfo.lodLevel != objects.size()) {
      throw new IllegalArgumentException(lodInfo.lodLevel + " objects required, current: " + objects.size());
    }
    ranges = Collections.unmodifiableList(initRanges());

    List<Object3D> tmpObjects = new ArrayList<Object3D>();
    for (int i = 1; i < objects.size(); i++) {
      tmpObjects.add(objects.get(i));
    }
    //at beginning show this object only, others when lod changes
    for (Object3D object3d : tmpObjects) {
      object3d.setVisibility(false);
      addChild(object3d);
    }
    // Element 0 becomes this object itself rather than the passed first object, so doLoD finds
    // level 1 at index 0 like every other level.
    tmpObjects.add(0, this);
    this.objects = Collections.unmodifiableList(tmpObjects);
  }

  /**
   * NOTE: last range has no buffer
   */
  private List<LodRange> initRanges() {
    List<LodRange> ranges = new ArrayList<LodRange>();
    float lastDistance = 0;
    //last level has no limit!
    int upperIndex = lodInfo.noneLodAllowed ? lodInfo.lodLevel : lodInfo.lodLevel - 1;
    for (int i = 0; i < upperIndex; i++) {
      float end;
      if (lodInfo.autoLodDistance) {
        end = KConfig.lodDistanceRatios[i] * this.boundingBox.radius;
      } else {
        end = lodInfo.lodLevels.get(i + 1).distance;
      }
      // Each end must lie beyond the previous buffer's end; configured distances or ratios that do
      // not grow throw here.
      if (end <= lastDistance) {
        throw new IllegalStateException("lod ranges overlap for " + lodInfo.name +
                " start: " + lastDistance + " end: " + end + " index: " + i + " ratio: " + KConfig.lodSafetyBufferRatio);
      }
      //each range is followed by a buffer range of the same level
      LodRange regularRange = new LodRange(i + 1, lastDistance, end, false);
      ranges.add(regularRange);

      // Example with lodLevel 3, distances 10 and 30 and ratio 0.1: level 1 [0,10], buffer
      // [10,11], level 2 [11,30], buffer [30,31.9], level 3 [31.9,MAX].
      float buffer = (end - lastDistance) * KConfig.lodSafetyBufferRatio;
      LodRange bufferRange = new LodRange(i + 1, end, end + buffer, true);
      ranges.add(bufferRange);
      lastDistance = end + buffer;
    }
    //append last big range (buffer not necessary anymore!)
    LodRange lastRange = new LodRange(upperIndex + 1, lastDistance, Float.MAX_VALUE, false);
    ranges.add(lastRange);
    return ranges;
  }

  @Override
  public void doLoD(final Camera camera) {
    //no lod and no lod-less level allowed
    if (objects.size() == 1 && !lodInfo.noneLodAllowed) {
      return;
    }
    //transformed center of the first object
    SimpleVector center = objects.get(0).getTransformedCenter();
    //distance to the bounding sphere, 0 when inside
    float distance = camera.getPosition().calcSub(center).length() - boundingBox.radius;
    // A camera inside the bounding sphere counts as distance 0, which the first band contains.
    distance = distance < 0 ? 0 : distance;
    LodRange range = getRange(distance);

    //shortcut to determine, when object has to be changed (when we really have a range change)
    boolean objectChanged = false;
    // Buffer bands give hysteresis: with the example bands, moving inward from level 2 to 10.5
    // hits level 1's buffer and stays at level 2 until 10, while moving outward from level 1 stays
    // at 1 until past 11; a jump of two or more levels switches even inside a buffer.
    switch (Math.abs(range.level - lastLevel)) {
      case 0:
        break;
      case 1:
        objectChanged = !range.isBuffer;
        break;
      default:
        objectChanged = true;
    }
    if (objectChanged) {
      for (Object3D object : objects) {
        object.setVisibility(false);
      }
      // A level above the object count can only come from the extra noneLodAllowed band, and then
      // every object stays hidden.
      if (objects.size() >= range.level) {
        objects.get(range.level - 1).setVisibility(true);
      } else {
        assert lodInfo.noneLodAllowed;
        //else-> no object is visible
      }
      lastLevel = range.level;
      logger.fine("set lod level to {0} for {1}", range.level, lodInfo.name);
    }
  }

  /**
   * Bands are scanned in list order and both ends are inclusive, so a boundary distance belongs to
   * the earlier band, e.g. 10 maps to regular level 1 rather than its buffer.
   */
  private LodRange getRange(float distance) {
    for (LodRange range : ranges) {
      if (range.contains(distance)) {
        return range;
      }
    }
    throw new AssertionError("distance: " + distance);
  }

  @Override
  protected void addChilds(KargaWorld world) {
    super.addChilds(world);
    // Element 0 is this object and is handled by super, so only the extra levels are registered
    // here.
    for (int i = 1; i < objects.size(); i++) {
      world.addObject(objects.get(i));
    }
  }

  @Override
  protected void cleanChilds(KargaWorld world) {
    super.cleanChilds(world);
    // Mirrors addChilds: only the extra levels are removed here.
    for (int i = 1; i < objects.size(); i++) {
      world.removeObject(objects.get(i));
    }
  }

  @Override
  public void setTexture(String textureName) {
    super.setTexture(textureName);
    // Every level carries the same texture, so a switch of level keeps the look.
    for (int i = 1; i < objects.size(); i++) {
      objects.get(i).setTexture(textureName);
    }
  }

  @Override
  public String toString() {
    return String.valueOf(lodInfo);
  }

  /**
   * A closed distance interval [start, end] mapped to a level; isBuffer marks the hysteresis band
   * that follows a regular band of the same level.
   */
  public static class LodRange {

    public final int level;
    public final float start;
    public final float end;
    public final boolean isBuffer;

    LodRange(int level, float start, float end, boolean isBuffer) {
      this.level = level;
      this.start = start;
      this.end = end;
      this.isBuffer = isBuffer;
    }

    public boolean contains(float distance) {
      return (start <= distance) && (end >= distance);
    }

    @Override
    public String toString() {
      return "Range (" + level + ") [" + start + "-" + end + "]" + (isBuffer ? " buffer" : "");
    }
  }
}
