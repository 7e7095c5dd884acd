/*
 * Indexes by name the regions that a JiBX binding supplies. Once the binding has filled
 * tmpRegions, jibxPostSet must run to copy every region into the all-regions map, and each
 * non-hidden one into the visible map. The counts, read-only views and lookup all read those maps.
 * detach returns a copy made through Util.Resource.copyObject, with nodes cleared on the copy's
 * regions.
 */
package raft.karga.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class Root implements Serializable
{
   private final static long     serialVersionUID = 1;

   private final Map<String, Region> allRegions, visibleRegions;

   // filled by the JiBX binding before jibxPostSet is called
   private transient ArrayList<Region> tmpRegions;

   private Root()
   {
      allRegions = new Util.SafeSortedMap<String, Region>();
      visibleRegions = new Util.SafeSortedMap<String, Region>();
   }

   public void jibxPostSet()
   {
      if (tmpRegions.isEmpty())
         throw new IllegalStateException("no region");

      for (Region region : tmpRegions)
      {
         allRegions.put(region.getName(), region);
         // Hidden regions stay reachable through getRegion and getRegions but are left out of
         // visibleSize and getVisibleRegions.
         if (!region.isHidden())
            visibleRegions.put(region.getName(), region);
      }
   }

   public int size()
   {
      return allRegions.size();
   }

   public int visibleSize()
   {
      return visibleRegions.size();
   }

   public Collection<Region> getRegions()
   {
      // The result is a read-only view over the map, not a snapshot.
      return Collections.unmodifiableCollection(allRegions.values());
   }

   public Collection<Region> getVisibleRegions()
   {
      return Collections.unmodifiableCollection(visibleRegions.values());
   }

   public Region getRegion(String name)
   {
      return allRegions.get(name);
   }

   public Root detach()
   {
      Root copy = Util.Resource.copyObject(this);
      for (Region region : copy.allRegions.values())
         region.clearNodes();
      return copy;
   }
}
