package raft.karga.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Rules that no project class reaches without content: Balloons, which lays balloons out with
 * these intervals, loads its images when first used.
 */
class Util3DTest {
	
	/**
	 * The intervals of the balloons layout: union spans both, overlapping ones intersect and
	 * separate ones don't, one holds another within it, translate moves it whole.
	 */
	@Test
	void intervalsJoinMeetAndHold() {
		Util3D.OneD left = new Util3D.OneD(0, 10);
		Util3D.OneD right = new Util3D.OneD(20, 30);
		Util3D.OneD both = new Util3D.OneD(left, right);
		assertEquals(0, both.start);
		assertEquals(30, both.end);
		assertEquals(15, both.center());
		assertEquals(30, both.length());
		both = new Util3D.OneD(right, left);
		assertEquals(0, both.start);
		assertEquals(30, both.end);
		
		assertFalse(left.intersect(right));
		assertFalse(right.intersect(left));
		assertTrue(left.intersect(new Util3D.OneD(5, 25)));
		assertTrue(new Util3D.OneD(5, 25).intersect(right));
		assertTrue(both.intersect(left));
		
		assertTrue(both.contains(right));
		assertFalse(right.contains(both));
		assertFalse(left.contains(new Util3D.OneD(5, 25)));
		
		Util3D.OneD moved = left.translate(-5).translate(2);
		assertEquals(-3, moved.start);
		assertEquals(7, moved.end);
		assertEquals(0, left.start);
	}
}
