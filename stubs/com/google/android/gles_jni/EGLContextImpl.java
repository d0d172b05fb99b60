package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (there is no GPU here): a test-class-path copy of Android's
 * EGLContextImpl without its native GL, so that EGL10.EGL_NO_CONTEXT can be made off a device.
 */
public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
