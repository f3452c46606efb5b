/*
 * Holds the mutable view state that Viewer reads each frame: translation, rotation angles in
 * degrees, and the step applied per key press.
 */
package sprt.starmade.viewer;

public class Camera {
	public float posX = 0.0f;
	public float posY = 0.0f;
	public float posZ = 0.0f;
	public float rotX = 0.0f;
	public float rotY = 45.0f;
	public float rotZ = 0.0f;
	public float angleX = 0.0f;
	public float speed = 0.5f;
	public float angleY = 0.0f;
}
