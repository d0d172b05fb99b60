package gpu;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU (there is none here): a Robolectric shadow of GLES20 with only what libGDX
 * needs to go on. Shaders, programs, buffers and textures get fresh ids, every shader compiles and
 * every program links, glGetString names the version (and no extension), and each texture keeps
 * the first four bytes of the image uploaded into it; GLES20's other calls stay the no-ops that
 * Robolectric makes of its natives.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {

	private static final AtomicInteger ids = new AtomicInteger();
	private static final Map<Integer, Integer> images = new ConcurrentHashMap<>();
	private static int boundTexture;

	/** The first four bytes of the image uploaded into a texture, as one big-endian int. */
	public static int image(int texture) {
		return images.get(texture);
	}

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
	protected static void glGenTextures(int n, int[] textures, int offset) {
		glGenBuffers(n, textures, offset);
	}

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		boundTexture = texture;
	}

	@Implementation
	protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
			int border, int format, int type, Buffer pixels) {
		images.put(boundTexture, ((ByteBuffer) pixels).getInt(0));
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
