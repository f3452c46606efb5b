/*
 * A Swing panel that wraps a JOGL GLJPanel and draws a 3D integer grid as unit cubes, each filled
 * with a palette colour and outlined in an edge colour. Cell value 0 is empty, and a positive
 * value indexes the colour list. Key presses change a Camera and a zoom factor, then request a
 * repaint. display rebuilds the projection, applies zoom and camera translation, rotates, draws
 * every non-zero cell, and then draws the axes. The constructor sets the grid, palette and edge
 * colour that display reads.
 */
package sprt.starmade.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Viewer extends JPanel implements GLEventListener, KeyListener,
		MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 1989962222462510382L;
	private boolean rotation;
	private boolean clicked;
	private GLJPanel pane;
	private ArrayList<Color> colors;
	private Camera c = new Camera();
	private int sizeX;
	private int sizeY;
	private int sizeZ;
	private int mouseX;
	private int mouseZ;
	private int screenX;
	private int screenZ;
	private int[][][] cube;
	private Color edgeColor;

	/**
	 * Sample 5x5x5 grid used by main; every non-zero entry is 1, so it needs only one defined
	 * colour.
	 */
	private static int[][][] t = new int[][][] {
			{ { 1, 1, 1, 0, 1 }, { 0, 0, 0, 0, 1 }, { 1, 0, 1, 0, 1 },
					{ 1, 0, 0, 0, 0 }, { 1, 0, 1, 1, 1 } },
			{ { 0, 0, 1, 1, 0 }, { 1, 1, 0, 1, 0 }, { 1, 0, 1, 0, 1 },
					{ 0, 1, 0, 1, 1 }, { 0, 1, 1, 0, 0 } },
			{ { 1, 1, 0, 1, 1 }, { 1, 0, 1, 0, 1 }, { 0, 1, 1, 1, 0 },
					{ 1, 0, 1, 0, 1 }, { 1, 1, 0, 1, 1 } },
			{ { 0, 1, 1, 0, 0 }, { 0, 1, 0, 1, 1 }, { 1, 0, 1, 0, 1 },
					{ 1, 1, 0, 1, 0 }, { 0, 0, 1, 1, 0 } },
			{ { 1, 0, 1, 1, 1 }, { 1, 0, 0, 0, 0 }, { 1, 0, 1, 0, 1 },
					{ 0, 0, 0, 0, 1 }, { 1, 1, 1, 0, 1 } } };

	public static void main(String[] args) {
		JFrame window = new JFrame("Test Scene");
		ArrayList<Color> colors = new ArrayList<Color>();
		// Index 0 holds a null placeholder because a value of 0 marks an empty cell and is never
		// looked up.
		colors.add(null);
		colors.add(new Color(0,213,255));
		Viewer panel = new Viewer(t, colors);
		window.setContentPane(panel);
		window.pack();
		window.setLocation(50, 50);
		// Setting the size after pack fixes the window at 500x500, whatever the panel's preferred
		// size is.
		window.setSize(new Dimension(500, 500));
		window.setResizable(false);
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setVisible(true);
		// The key listener is attached to this panel, so this panel must hold focus for keyPressed
		// to receive keys.
		panel.requestFocusInWindow();
	}

	public Viewer(int[][][] cube, ArrayList<Color> colors) {
		this(cube, colors, Color.yellow);
	}

	public Viewer(int[][][] cube, ArrayList<Color> colors, Color edgeColor) {
		// The GL surface is the only child, and GridLayout(1,1) stretches it to fill the panel.
		setLayout(new GridLayout(1, 1));
		pane = new GLJPanel(new AACapabilities());

		this.colors = colors;
		pane.addGLEventListener(this);

		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		add(pane);

		this.updateArray(cube);
		this.setColors(colors);
		this.setEdgeColor(edgeColor);
	}

	/**
	 * Rotation keys change angles by speed degrees (0.5 with the default Camera). reset translates
	 * by the negated position, so Right lowers posX and shifts the scene right by
	 * 0.1*zoomRate*speed on screen.
	 */
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();

		switch (key) {
		case KeyEvent.VK_W:
			c.rotY += c.speed;
			break;
		case KeyEvent.VK_S:
			c.rotY -= c.speed;
			break;
		case KeyEvent.VK_A:
			c.rotZ -= c.speed;
			break;
		case KeyEvent.VK_D:
			c.rotZ += c.speed;
			break;
		case KeyEvent.VK_Q:
			c.rotX -= c.speed;
			break;
		case KeyEvent.VK_E:
			c.rotX += c.speed;
			break;

		case KeyEvent.VK_RIGHT:
			c.posX -= c.speed;
			break;
		case KeyEvent.VK_LEFT:
			c.posX += c.speed;
			break;
		case KeyEvent.VK_UP:
			c.posY -= c.speed;
			break;
		case KeyEvent.VK_DOWN:
			c.posY += c.speed;
			break;
		case KeyEvent.VK_U:
			zoomRate += 1f;
			break;
		case KeyEvent.VK_I:
			// zoomRate starts at 1 and moves in steps of 1, so this check keeps it at 1 or above.
			if (zoomRate != 1f)
				zoomRate -= 1f;
			break;
		}

		repaint();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Draws a unit square centred on the origin and pushed 0.5 along +z, forming one face of a
	 * unit cube. The translation stays on the matrix, so callers wrap each call in push/pop.
	 */
	private void square(GL2 gl, float r, float g, float b, float opacity) {
		gl.glColor4f(r, g, b, opacity);
		gl.glTranslatef(0, 0, .5f);
		gl.glNormal3f(0, 0, 1);
		gl.glBegin(GL2.GL_TRIANGLE_FAN);

		gl.glVertex2f(-.5f, -.5f);
		gl.glVertex2f(.5f, -.5f);
		gl.glVertex2f(.5f, .5f);
		gl.glVertex2f(-.5f, .5f);

		gl.glEnd();
	}

	/**
	 * The outline counterpart of square; the fifth vertex repeats the first to close the line
	 * strip.
	 */
	private void emptySquare(GL2 gl, float r, float g, float b) {
		gl.glColor3f(r, g, b);
		gl.glTranslatef(0, 0, .5f);
		gl.glNormal3f(0, 0, 1);
		gl.glBegin(GL2.GL_LINE_STRIP);

		gl.glVertex2f(-.5f, -.5f);
		gl.glVertex2f(.5f, -.5f);
		gl.glVertex2f(.5f, .5f);
		gl.glVertex2f(-.5f, .5f);
		gl.glVertex2f(-.5f, -.5f);

		gl.glEnd();
	}

	/**
	 * Three white lines from -5 to 5 along the x, y and z axes, in scene units.
	 */
	private void axis(GL2 gl) {
		gl.glColor3f(1, 1, 1);
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3f(0, -5.0f, 0);
		gl.glVertex3f(0, 5.0f, 0);
		gl.glEnd();
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3f(-5.0f, 0, 0);
		gl.glVertex3f(5.0f, 0, 0);
		gl.glEnd();
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3f(0, 0, 5.0f);
		gl.glVertex3f(0, 0, -5.0f);
		gl.glEnd();
	}

	/**
	 * Moves to the cell centre, rotates the +z face onto each of the six sides, then applies the
	 * inverse translation so the next cell starts from the same matrix. The offsets use integer
	 * division: with sizeX 5, 5/2 = 2, so i values 0..4 land at -2..2. Callers pass (i, k, j),
	 * which is why y is offset by sizeZ and z by sizeY.
	 */
	private void cube(GL2 gl, float x, float y, float z, float r, float g,
			float b, float opacity) {
		gl.glTranslatef(x - sizeX / 2, y - sizeZ / 2, z - sizeY / 2);

		// top
		gl.glPushMatrix();
		square(gl, r, g, b, opacity);
		gl.glPopMatrix();

		// bottom
		gl.glPushMatrix();
		gl.glRotatef(180f, 0, 1, 0);
		square(gl, r, g, b, opacity);
		gl.glPopMatrix();

		// left
		gl.glPushMatrix();
		gl.glRotatef(-90f, 0, 1, 0);
		square(gl, r, g, b, opacity);
		gl.glPopMatrix();

		// right
		gl.glPushMatrix();
		gl.glRotatef(90f, 0, 1, 0);
		square(gl, r, g, b, opacity);
		gl.glPopMatrix();

		// front
		gl.glPushMatrix();
		gl.glRotatef(-90f, 1, 0, 0);
		square(gl, r, g, b, opacity);
		gl.glPopMatrix();

		// back
		gl.glPushMatrix();
		gl.glRotatef(90f, 1, 0, 0);
		square(gl, r, g, b, opacity);
		gl.glPopMatrix();

		gl.glTranslatef(-x + sizeX / 2, -y + sizeZ / 2, -z + sizeY / 2);
	}

	/**
	 * Uses the same placement and face order as cube, but draws outlines. The LEQUAL depth test
	 * set in init lets these lines pass where their depth equals the filled faces'.
	 */
	private void emptyCube(GL2 gl, float x, float y, float z, float r,
			float g, float b) {
		gl.glTranslatef(x - sizeX / 2, y - sizeZ / 2, z - sizeY / 2);

		// top
		gl.glPushMatrix();
		emptySquare(gl, r, g, b);
		gl.glPopMatrix();

		// bottom
		gl.glPushMatrix();
		gl.glRotatef(180f, 0, 1, 0);
		emptySquare(gl, r, g, b);
		gl.glPopMatrix();

		// left
		gl.glPushMatrix();
		gl.glRotatef(-90f, 0, 1, 0);
		emptySquare(gl, r, g, b);
		gl.glPopMatrix();

		// right
		gl.glPushMatrix();
		gl.glRotatef(90f, 0, 1, 0);
		emptySquare(gl, r, g, b);
		gl.glPopMatrix();

		// front
		gl.glPushMatrix();
		gl.glRotatef(-90f, 1, 0, 0);
		emptySquare(gl, r, g, b);
		gl.glPopMatrix();

		// back
		gl.glPushMatrix();
		gl.glRotatef(90f, 1, 0, 0);
		emptySquare(gl, r, g, b);
		gl.glPopMatrix();

		gl.glTranslatef(-x + sizeX / 2, -y + sizeZ / 2, -z + sizeY / 2);
	}

	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		// An orthographic box of ±1 in x and y and ±2 in depth. With the 0.1 scale in reset at
		// zoom 1, this shows scene coordinates from -10 to 10 across and -20 to 20 deep.
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(-1, 1, -1, 1, -2, 2);
		gl.glMatrixMode(GL2.GL_MODELVIEW);

		reset(gl);

		displayCube(gl);
		// The axes are drawn after displayCube pops its matrix, so they get zoom and translation
		// but not the camera rotation.
		axis(gl);
	}

	private void displayCube(GL2 gl) {
		gl.glPushMatrix();
		// The calls apply Z, then Y, then X. Because OpenGL post-multiplies, the X rotation acts
		// on the geometry first.
		rotate(gl);
		// The bounds come from cube[0] and cube[0][0], so the grid must be rectangular.
		for (int i = 0; i < cube.length; i++)
			for (int j = 0; j < cube[0].length; j++)
				for (int k = 0; k < cube[0][0].length; k++) {
					if (cube[i][j][k] > 0) {
						// A value at or beyond the list size throws before the lookup; with main's
						// two-entry list, a cell value of 2 throws.
						if (cube[i][j][k] >= colors.size()) {
							throw new NullPointerException("Color with index " + cube[i][j][k] + " is not defined.");
						}
						Color color = colors.get(cube[i][j][k]);
						// Channels are scaled from 0-255 to 0-1, so main's (0,213,255) becomes
						// about (0, 0.835, 1). Alpha is passed as 0.
						cube(gl, i, k, j, color.getRed() / 255f,
								color.getGreen() / 255f, color.getBlue() / 255f, 0f);
						emptyCube(gl, i, k, j, edgeColor.getRed() / 255f,
								edgeColor.getGreen() / 255f,
								edgeColor.getBlue() / 255f);
					}
				}
		gl.glPopMatrix();
	}

	/**
	 * Light 0 is positional (w = 1) at (-sizeX, 0, sizeY), which is (-5, 0, 5) for the sample
	 * grid. Only init calls this, so the position and spot direction are transformed by the
	 * modelview matrix current at that time.
	 */
	private void doLighting(GL2 gl) {

		// light0 variables
		float[] position = { -sizeX, 0.0f, sizeY, 1.0f };

		float[] dir = { 1.0f, 0.0f, -1.0f, 1.0f };

		// global ambient light
		float[] global_ambient = { 0.5f, 0.5f, 0.5f, 1.0f };

		// other lighting things
		float[] diffuse = { 0.05f, 0.05f, 0.05f, 0.1f };

		gl.glEnable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_LIGHT0);
		gl.glShadeModel(GL2.GL_SMOOTH);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, diffuse, 0);

		gl.glLightModelfv(GL2.GL_LIGHT_MODEL_AMBIENT, global_ambient, 0);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, position, 0);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPOT_DIRECTION, dir, 0);
		// The spot cone half-angle is 45 degrees; outside it light 0 adds nothing, leaving the 0.5
		// global ambient.
		gl.glLightf(GL2.GL_LIGHT0, GL2.GL_SPOT_CUTOFF, 45.0f);
		gl.glLightf(GL2.GL_LIGHT0, GL2.GL_SPOT_EXPONENT, 1.0f);
	}

	/**
	 * Runs when the GL context is created. GL_COLOR_MATERIAL lets the glColor calls in square and
	 * emptySquare set the lit material colour.
	 */
	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();

		GLU.createGLU(gl);

		gl.glEnable(GL.GL_DEPTH_TEST);

		if (gl.isExtensionAvailable("GL_ARB_multisample")) {
			gl.glEnable(GL.GL_MULTISAMPLE);
		}

		gl.glClearDepth(1.0);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);
		gl.glEnable(GL.GL_LINE_SMOOTH);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);

		doLighting(gl);
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
	}

	/**
	 * Replaces the modelview with a uniform 0.1*zoomRate scale followed by the camera translation.
	 * Because the translation comes after the scale, it works in unscaled scene units.
	 */
	public void reset(GL2 gl) {
		gl.glLoadIdentity();
		gl.glScalef(.1f * zoomRate, .1f * zoomRate, .1f * zoomRate);
		gl.glTranslatef(-c.posX, -c.posY, -c.posZ);
	}

	public void rotate(GL2 gl) {
		gl.glRotatef(c.rotZ, 0, 0, 1);
		gl.glRotatef(c.rotY, 0, 1, 0);
		gl.glRotatef(c.rotX, 1, 0, 0);

	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Records the press position; rotation becomes true only for the right button, and both
		// flags clear on release.
		clicked = true;
		rotation = false;
		mouseX = e.getX();
		mouseZ = e.getY();
		if (SwingUtilities.isRightMouseButton(e)) {
			rotation = true;
		}
	}

	public void mouseReleased(MouseEvent e) {
		clicked = false;
		rotation = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	private float zoomRate = 1;
	Random rand = new Random();

	/**
	 * System.arraycopy copies only the outer references, so the slices are the caller's own
	 * arrays, and later edits to them change what is drawn. The input needs at least one element
	 * at the first two levels, since cube[0] and cube[0][0] are read.
	 */
	public void updateArray(int[][][] cube) {
		this.cube = new int[cube.length][cube[0].length][cube[0][0].length];
		System.arraycopy(cube, 0, this.cube, 0, cube.length);
		sizeX = cube.length;
		sizeY = cube[0].length;
		sizeZ = cube[0][0].length;
	}

	/**
	 * display reads this list on every frame, so a new list takes effect at the next repaint.
	 */
	public void setColors(ArrayList<Color> colors) {
		this.colors = colors;
	}

	public void setEdgeColor(Color color) {
		this.edgeColor = color;
	}
}
