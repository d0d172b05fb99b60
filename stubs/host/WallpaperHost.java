package host;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android and a device's GL thread (there is no GPU here). It binds a wallpaper
 * service and creates, shows and sizes its first engine's surface as Android does, then does the GL
 * thread's part: libGDX's renderer gets the surface events and frames, with a GL10 that only
 * answers glGetString.
 */
public final class WallpaperHost {

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);

	public final AndroidLiveWallpaperService.AndroidWallpaperEngine engine;

	public WallpaperHost(Class<? extends AndroidLiveWallpaperService> service, int width, int height) {
		engine = (AndroidLiveWallpaperService.AndroidWallpaperEngine) Robolectric
				.buildService(service).create().get().onCreateEngine();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onResume();
		renderer().onSurfaceCreated(GL, null);
		resize(width, height);
	}

	public void resize(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		renderer().onSurfaceChanged(GL, width, height);
	}

	/** The wallpaper hidden and shown again: libGDX resumes the listener on the next frame. */
	public void hideAndShow() {
		engine.onPause();
		Thread show = new Thread(engine::onResume);
		show.start();
		while (show.isAlive()) {
			drawFrames(1);
		}
	}

	public void drawFrames(int count) {
		for (int i = 0; i < count; i++) {
			renderer().onDrawFrame(GL);
		}
	}

	private static GLSurfaceView.Renderer renderer() {
		return (GLSurfaceView.Renderer) Gdx.graphics;
	}
}
