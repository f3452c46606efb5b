/*
 * Requests a default-profile OpenGL surface with sample buffers and two samples per pixel, for
 * antialiased drawing.
 */
package sprt.starmade.viewer;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLException;
import javax.media.opengl.GLProfile;

public class AACapabilities extends GLCapabilities {
	public AACapabilities() throws GLException {
		super(GLProfile.getDefault());
		super.setSampleBuffers(true);
		super.setNumSamples(2);
	}
}
