package gpu;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU (there is none here): a Robolectric shadow of GLES20 with only what libGDX
 * needs to go on. Shaders, programs and buffers get fresh ids, every shader compiles and every
 * program links, and glGetString names the version (and no extension); GLES20's other calls stay
 * the no-ops that Robolectric makes of its natives.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {

	private static final AtomicInteger ids = new AtomicInteger();

	@Implementation
	protected static int glCreateShader(int type) {
		return ids.incrementAndGet();
	}

	@Implementation
	protected static int glCreateProgram() {
		return ids.incrementAndGet();
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++) {
			buffers[offset + i] = ids.incrementAndGet();
		}
	}

	@Implementation
	protected static String glGetString(int name) {
		return "OpenGL ES 2.0";
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(0, pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(0, pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}
}
