package com.pelverio.repeatphoto.photowindoweffect.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the GPU under Robolectric, which has no GL driver: instead of a GL thread that
 * waits for a surface, the renderer runs on the caller's thread. A render request draws one frame
 * at once and queued events run at once, so GPUImage's filters are set up and drawn, and
 * capture() returns a frame of the view's size (blank, since GL calls read back zeros here).
 */
@Implements(GLSurfaceView.class)
public class CRU_InfotechShadowGLSurfaceView extends ShadowGLSurfaceView {

	private GLSurfaceView.Renderer renderer;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		// Passes null for GL10 and EGLConfig, and never calls onSurfaceChanged, unlike
		// GLSurfaceView's GL thread.
		renderer.onSurfaceCreated(null, null);
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void requestRender() {
		renderer.onDrawFrame(null);
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		r.run();
	}
}
