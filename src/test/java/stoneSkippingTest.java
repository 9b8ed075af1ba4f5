/*
 * Drives a stoneSkipping sketch one frame at a time by stopping its loop, calling redraw and
 * polling frameCount, and feeds it mouse presses as posted events. One static sketch is started
 * once and shared, so each test sees the state left by earlier ones. Only the first test is
 * ordered, so it checks the freshly built 100×80 mesh before any frame changes it. Each later test
 * first presses the mouse to make the mesh whole, then sets both spheres with place before
 * stepping.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;

import processing.core.PApplet;
import processing.event.MouseEvent;
import processing.opengl.PGraphics3D;

// Runs the sketch in its own P3D window (under Xvfb) and steps it one frame at a time.
@TestMethodOrder(OrderAnnotation.class)
public class stoneSkippingTest {
	static stoneSkipping sketch = new stoneSkipping();

	@BeforeAll
	static void start() throws InterruptedException {
		// Looping stops before the window starts, so draw runs only when frame() asks for a
		// redraw.
		sketch.noLoop();
		PApplet.runSketch(new String[] { "stoneSkipping" }, sketch);
		frame();// setup()
	}

	static void frame() throws InterruptedException {
		int f = sketch.frameCount;
		sketch.redraw();
		// Waits until frameCount moves past the value read before redraw, failing after 3000
		// sleeps of 10 ms (about 30 seconds).
		for (int t = 0; sketch.frameCount == f; t++) {
			assertTrue(t < 3000, "no frame drawn");
			Thread.sleep(10);
		}
	}

	// The window's mouse press at (x, y), handled at once while the sketch is not looping.
	static void press(int x, int y) {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
	}

	// The screen read at the end of draw(): a gap beside node (10,10), and the same gap on its link to (11,10).
	public static class Screen {
		int gap, link;

		public void draw() {
			// Masking with 0xff keeps the blue byte of the pixel, compared with the background
			// gray of 20; (123,114) lies near the row y=115 between nodes at x=115 and x=125, and
			// (123,123) lies off it.
			gap = sketch.get(123, 123) & 0xff;
			link = sketch.get(123, 114) & 0xff;
		}
	}

	/**
	 * Sphere arrays hold x, y, vx and vy in slots 0 to 3.
	 */
	static void place(float[] d, float x, float y, float vx, float vy) {
		d[0] = x;
		d[1] = y;
		d[2] = vx;
		d[3] = vy;
	}

	@Test
	@Order(1)
	void startBuildsWholeMeshInP3DWindow() {
		assertEquals(1000, sketch.width);
		assertEquals(800, sketch.height);
		assertInstanceOf(PGraphics3D.class, sketch.getGraphics());
		assertWhole();
		float[] n = sketch.particle[50][40];
		// Slots 8 to 15 hold the grid indices of the four neighbours: right, down, left, up.
		assertArrayEquals(new float[] { 51, 40, 50, 41, 49, 40, 50, 39 }, java.util.Arrays.copyOfRange(n, 8, 16));
		for (float[] d : new float[][] { sketch.destroyer, sketch.destroyer2 }) {
			assertTrue(d[0] >= 0 && d[0] < 1000 && d[1] >= 0 && d[1] < 800);
		}
	}

	static void assertWhole() {
		for (int i = 0; i < 100; i++) {
			for (int j = 0; j < 80; j++) {
				float[] n = sketch.particle[i][j];
				// Node (i, j) starts at (i*10+15, j*10+15) with slots 2 to 5 zero, and slot 7 is
				// its live flag.
				assertArrayEquals(new float[] { i * 10 + 15, j * 10 + 15, 0, 0, 0, 0 }, java.util.Arrays.copyOf(n, 6));
				assertEquals(1, n[7]);
			}
		}
	}

	@Test
	void frameSteersSpheresKillsNodesAndPullsNeighbours() throws InterruptedException {
		press(515, 415);
		place(sketch.destroyer, 515, 415, 0, 0);// 節点(50,40)の上
		place(sketch.destroyer2, 215, 215, 0, 0);// 節点(20,20)の上
		Screen screen = new Screen();
		// Registering for draw runs Screen.draw after the sketch's own draw, so it reads the
		// finished frame.
		sketch.registerMethod("draw", screen);
		frame();
		sketch.unregisterMethod("draw", screen);
		// 背景 darkens background(20), and the link line darkens it again
		assertTrue(screen.gap < 20 && screen.link < screen.gap, screen.gap + " " + screen.link);
		// From zero velocity, one frame must give vx = 0.279 and vy = 0.186.
		assertEquals(0.3f * 0.93f, sketch.destroyer2[2], 1e-4);
		assertEquals(0.2f * 0.93f, sketch.destroyer2[3], 1e-4);
		assertEquals(0, sketch.particle[50][40][7]);
		assertEquals(0, sketch.particle[20][20][7]);
		// (51,40): x = 525, live neighbours at 535, 525, 525 and the dead one on its left
		assertEquals(0.1f, sketch.particle[51][40][3], 1e-5);
		assertEquals(525.1f, sketch.particle[51][40][0], 1e-3);
		assertEquals(0, sketch.particle[52][40][3]);
		// Edge nodes stay put: column 0 keeps x = 15, and column 99 keeps its starting y.
		for (int j = 0; j < 80; j++) {
			assertEquals(15, sketch.particle[0][j][0]);
			assertEquals(j * 10 + 15, sketch.particle[99][j][1]);
		}
	}

	@Test
	void spheresBounceOffEachEdge() throws InterruptedException {
		// Both spheres start just outside opposite corners, moving outward, so one frame must turn
		// each velocity back inward.
		press(1001, 801);
		place(sketch.destroyer, 1001, 801, 1, 1);
		place(sketch.destroyer2, -1, -1, -5, -5);
		frame();
		assertTrue(sketch.destroyer[2] < 0 && sketch.destroyer[3] < 0);
		assertTrue(sketch.destroyer2[2] > 0 && sketch.destroyer2[3] > 0);
	}

	@Test
	void smallSphereKillsWithin2AndLargeWithin3() throws InterruptedException {
		press(517, 415);
		place(sketch.destroyer, 517.5f, 415, 0, 0);// 節点(50,40)から2.5
		place(sketch.destroyer2, 517.5f, 425, 0, 0);// 節点(50,41)から2.5
		frame();
		// At 2.5 from its node, destroyer leaves the node alive and destroyer2 kills it.
		assertEquals(1, sketch.particle[50][40][7]);
		assertEquals(0, sketch.particle[50][41][7]);
	}

	@Test
	void interiorNodeWithFewerThanTwoLiveNeighboursDies() throws InterruptedException {
		press(0, 0);
		// At (0,0) the spheres are about 21 from the nearest node at (15,15), so they kill
		// nothing.
		place(sketch.destroyer, 0, 0, 0, 0);
		place(sketch.destroyer2, 0, 0, 0, 0);
		// Node (50,40) keeps only its upper neighbour, while (50,30) keeps two and must survive.
		sketch.particle[51][40][7] = sketch.particle[49][40][7] = sketch.particle[50][41][7] = 0;
		sketch.particle[51][30][7] = sketch.particle[49][30][7] = 0;
		frame();
		assertEquals(0, sketch.particle[50][40][7]);
		assertEquals(1, sketch.particle[50][30][7]);
	}

	@Test
	void mousePressMakesMeshWholeAndPlacesSpheresAnew() throws InterruptedException {
		press(515, 415);
		place(sketch.destroyer, 515, 415, 0, 0);
		place(sketch.destroyer2, 215, 215, 0, 0);
		frame();
		frame();
		assertEquals(0, sketch.particle[50][40][7]);
		// Spheres are moved off screen with speed, so the press must put them back in the window
		// and zero their velocity.
		place(sketch.destroyer, -50, -50, 3, 3);
		place(sketch.destroyer2, -50, -50, 3, 3);
		press(500, 400);
		assertWhole();
		for (float[] d : new float[][] { sketch.destroyer, sketch.destroyer2 }) {
			assertTrue(d[0] >= 0 && d[0] < 1000 && d[1] >= 0 && d[1] < 800);
			assertEquals(0, d[2]);
			assertEquals(0, d[3]);
		}
	}
}
