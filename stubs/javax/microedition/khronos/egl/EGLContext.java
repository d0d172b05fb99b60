package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (there is no GPU here): a test-class-path copy of Android's
 * EGLContext, which Robolectric leaves uninstrumented. getEGL() answers every EGL10 call without
 * a display: one config is offered, every check succeeds and no object is made, so libGDX's
 * OpenGL ES 2.0 check passes and a GLSurfaceView's own GL thread stops at eglCreateContext.
 */
public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
			EGLContext.class.getClassLoader(), new Class<?>[] { EGL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig") && args[4] != null) {
					((int[]) args[4])[0] = 1;
				}
				if (method.getReturnType() == boolean.class) {
					return true;
				}
				if (method.getReturnType() == int.class) {
					return EGL10.EGL_SUCCESS;
				}
				return null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
