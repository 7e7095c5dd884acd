/*
 * Messages for appearance: one broadcasts a user's new set of variations, the other answers a
 * request to set variations with the resulting inventory and cost.
 */
package raft.karga.net;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Info3D;
import raft.karga.core.Inventory;

public class Look {

  public static class OneChangedApperance extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String userName;
    public final Set<Info3D.Variation> variations;

    public OneChangedApperance(String userName, Set<Info3D.Variation> variations) {
      super(Type.ONE_CHANGED_APPERANCE);
      this.userName = userName;
      // Copies into a LinkedHashSet, which keeps the argument's iteration order; this field is not
      // wrapped read-only.
      this.variations = new LinkedHashSet<>(variations);
    }
    @Override
    public String toString() {
      return "OneChangedApperance (" + userName + ") to " + variations;
    }
  }
  public static class SetVariationsResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public final boolean serverAgree;
    public final Inventory inventory;
    public final long cost;
    public final Map<Inventory.VariationItem, Integer> boughtItems;

    public SetVariationsResult(Inventory inventory, long cost) {
      this(inventory, cost, null);
    }

    public SetVariationsResult(Inventory inventory, long cost, Map<Inventory.VariationItem, Integer> boughtItems) {
      this.inventory = inventory;
      this.cost = cost;
      this.boughtItems = boughtItems;
      // serverAgree is true exactly when boughtItems is null; new SetVariationsResult(inv, 40)
      // passes null and so gets true, while any non-null map, even an empty one, gives false.
      serverAgree = boughtItems == null;
    }

    @Override
    public String toString() {
      return "SetVariationsResult (" + cost + " papels)";
    }
  }
}
