/*
 * Exercises the viewer end to end: two tests show it in a visible Swing window, drive it with a
 * java.awt.Robot and poll screen captures until the picture settles, and a third renders it
 * offscreen through JOGL to check the error for an unknown colour index. The frame field is set by
 * a test and disposed on the event thread after each test. shot captures the panel's screen area,
 * waitForChange polls it, and count matches pixels by hue so shading does not break the checks.
 */
package sprt.starmade.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLProfile;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Shows the viewer in real windows, presses real keys and reads the picture back from the screen.
 */
public class ViewerTest {
	private final Robot robot;
	private JFrame frame;

	public ViewerTest() throws Exception {
		robot = new Robot();
		// The robot pauses 20 ms after each event, which spaces each key press from its release.
		robot.setAutoDelay(20);
	}

	@After
	public void close() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	public void startShowsDemoGridAndKeysMoveTheView() throws Exception {
		Viewer.main(new String[0]);
		// Polls up to 100 times, 100 ms apart, because main may show the window only after it
		// returns.
		for (int i = 0; i < 100 && frame == null; i++, Thread.sleep(100))
			for (Frame f : Frame.getFrames())
				if ("Test Scene".equals(f.getTitle()) && f.isShowing())
					frame = (JFrame) f;
		assertTrue("no Test Scene window", frame != null);
		Viewer panel = (Viewer) frame.getContentPane();
		int[] picture = waitForChange(panel, null);
		assertTrue("no cubes in the palette colour", count(picture, new Color(0, 213, 255)) > 500);

		press(KeyEvent.VK_I);
		Thread.sleep(1000);
		// Zooming in at zoom 1 must leave the picture as it was, so this waits a fixed second
		// instead of calling waitForChange, which would fail with no change.
		assertTrue("I at zoom 1 changed the picture", Arrays.equals(picture, shot(panel)));
		// Each key must give a new steady picture, compared against the one before it.
		for (int key : new int[] { KeyEvent.VK_W, KeyEvent.VK_RIGHT, KeyEvent.VK_U }) {
			press(key);
			picture = waitForChange(panel, picture);
		}
	}

	@Test
	public void embeddedViewerShowsAndUpdatesItsGrid() throws Exception {
		ArrayList<Color> colors = new ArrayList<Color>(Arrays.asList(null, Color.red, Color.green));
		// Cell values index the colour list, with 0 mapping to the null entry.
		int[][][] grid = { { { 1, 0 }, { 2, 2 } }, { { 0, 1 }, { 1, 2 } } };
		Viewer viewer = new Viewer(grid, colors, Color.white);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("Embedded");
			frame.add(viewer);
			frame.setBounds(600, 50, 400, 400);
			frame.setVisible(true);
		});
		int[] picture = waitForChange(viewer, null);
		assertTrue(count(picture, Color.red) > 100 && count(picture, Color.green) > 100);

		viewer.updateArray(new int[][][] { { { 2 } } });
		viewer.repaint();
		picture = waitForChange(viewer, picture);
		// The new grid holds one cell of value 2, which is green, so no red remains.
		assertEquals(0, count(picture, Color.red));

		// Swapping entries 1 and 2 turns cell 2 red.
		viewer.setColors(new ArrayList<Color>(Arrays.asList(null, Color.green, Color.red)));
		viewer.repaint();
		picture = waitForChange(viewer, picture);
		assertTrue(count(picture, Color.red) > 100);

		viewer.setEdgeColor(Color.blue);
		viewer.repaint();
		waitForChange(viewer, picture);
	}

	@Test
	public void cellPastThePaletteFailsNamingItsIndex() {
		ArrayList<Color> colors = new ArrayList<Color>(Arrays.asList(null, Color.red));
		Viewer viewer = new Viewer(new int[][][] { { { 1, 2 } } }, colors);
		GLProfile profile = GLProfile.getDefault();
		// A 64 by 64 offscreen drawable lets display run without a window.
		GLAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null,
				new AACapabilities(), null, 64, 64);
		drawable.addGLEventListener(viewer);
		try {
			drawable.display();
			fail("drew a cell past the palette");
		} catch (RuntimeException e) {
			Throwable t = e;
			// Walks the cause chain, since the drawable may wrap the exception thrown while
			// drawing.
			while (!(t instanceof NullPointerException) && t.getCause() != null)
				t = t.getCause();
			assertTrue(t instanceof NullPointerException);
			assertEquals("Color with index 2 is not defined.", t.getMessage());
		} finally {
			drawable.destroy();
		}
	}

	private void press(int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	private int[] shot(Viewer panel) throws Exception {
		// The one-element array lets the lambda hand back the area, read on the event thread.
		Rectangle[] area = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			Point p = panel.getLocationOnScreen();
			area[0] = new Rectangle(p.x, p.y, panel.getWidth(), panel.getHeight());
		});
		BufferedImage image = robot.createScreenCapture(area[0]);
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Waits up to ten seconds for a steady picture with cubes that differs from before. */
	private int[] waitForChange(Viewer panel, int[] before) throws Exception {
		int[] last = null;
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			int[] now = shot(panel);
			// A result needs two equal shots in a row, some coloured pixels and a difference from
			// before; a null before never equals a capture.
			if (!Arrays.equals(now, before) && count(now, null) > 0 && Arrays.equals(now, last))
				return now;
			last = now;
		}
		fail("the picture did not change");
		return null;
	}

	/** Counts pixels whose hue is near the colour's, or any coloured pixel when colour is null. */
	private static int count(int[] picture, Color color) {
		int n = 0;
		float hue = color == null ? 0 : Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[0];
		for (int rgb : picture) {
			Color c = new Color(rgb);
			float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
			// Skips grey or dark pixels: saturation under 0.5 or brightness under 0.2.
			if (hsb[1] < .5f || hsb[2] < .2f)
				continue;
			if (color == null)
				n++;
			else {
				float d = Math.abs(hsb[0] - hue);
				// Hue wraps at 1, so for red (hue 0) a pixel of hue 0.98 gives d 0.98 and min
				// 0.02, which counts.
				if (Math.min(d, 1 - d) < .04f)
					n++;
			}
		}
		return n;
	}
}
