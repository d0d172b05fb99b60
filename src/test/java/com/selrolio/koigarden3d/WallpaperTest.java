/*
 * Starts LWPService with WallpaperHost at 1080x1920 and checks what the listener builds from the
 * assets and the stored preferences: the backgrounds, the fog mesh and the particles. The static
 * helpers here are imported by the other settings tests. prefs reads the SharedPreferences the
 * service uses, and listener and particles reach into the running LWPServiceListerner. colour
 * compares a decoded asset with the first four bytes uploaded into a texture, and alpha reads one
 * vertex of the fog grid. Time advances through drawFrames; the slideshow test also sleeps in real
 * time because the wait between its images is measured in nanoseconds.
 */
package com.selrolio.koigarden3d;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import core.DrawingInput2;
import core.MyMesh;
import core.ParticleTexture;
import gpu.ShadowGLES20;
import host.WallpaperHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * The same instance that LWPService.getSharedPreferences returns, as the first test asserts,
	 * so values committed here are what the service reads.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static LWPServiceListerner listener() {
		return (LWPServiceListerner) Gdx.app.getApplicationListener();
	}

	/**
	 * Read by reflection on each call, so it always reflects the current listener.
	 */
	static List<ParticleTexture> particles() {
		return getField(listener(), "vectorOfParticles");
	}

	/** The colour of a background image, as decoded from the assets. */
	static int colour(String image) {
		// The first pixel as an int read from the decoded pixel buffer, in the same form the
		// GLES20 shadow records for a texture upload.
		return new Pixmap(Gdx.files.internal(image)).getPixels().getInt(0);
	}

	/** The colour uploaded into a texture; its pixmap may be released by then. */
	static int colour(Texture texture) {
		return ShadowGLES20.image(texture.getTextureObjectHandle());
	}

	/** Alpha of the fog mesh's vertex at grid column and row. */
	static float alpha(Mesh mesh, int column, int row) {
		// Copies the whole vertex array on each call.
		float[] vertices = mesh.getVertices(new float[mesh.getNumVertices() * MyMesh.NUM_COMPONENTS]);
		// Each grid row has 301 vertices and component 2 is the alpha; column 150, row 106 is
		// vertex 106 × 301 + 150 = 32056.
		return vertices[(row * 301 + column) * MyMesh.NUM_COMPONENTS + 2];
	}

	static void touch(WallpaperHost host, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event goes straight to the engine, with down time and event time both set to now.
		host.engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void startsAndRendersFromItsAssets() {
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);
		host.drawFrames(300);

		assertSame(prefs(), LWPService.getSharedPreferences());
		assertEquals(colour("fon1.jpg"), colour(listener().firstBackground));
		Mesh fog = getField(listener(), "mesh");
		// in portrait the mesh takes fog.png's size, 1440 wide
		assertEquals(-720f, fog.getVertices(new float[5])[0], 0.01f);
		List<ParticleTexture> particles = particles();
		assertEquals(8, particles.size());
		assertEquals(32, particles.get(0).getWidth());

		// A real GPU's ShaderProgram refuses a uniform that its shaders do not use.
		assertUses("vertex1.glsl", "firstBackgroundFragmentShader.glsl", "u_projTrans", "u_texture", "alpha_down");
		assertUses("vertex1.glsl", "secondBackgroundFragmentShader.glsl", "u_projTrans", "u_texture");
		assertUses("vertex1.glsl", "particlesFragmentShader.glsl", "u_projTrans", "u_texture", "alpha_down", "r", "g", "b");
		assertUses("m_vertex.glsl", "m_fragment.glsl", "u_projTrans", "u_texture");
	}

	private static void assertUses(String vertex, String fragment, String... uniforms) {
		// Both sources are joined, and the regex requires a declaration followed later by a
		// separate use of the name, so a declaration alone fails.
		String source = Gdx.files.internal(vertex).readString() + Gdx.files.internal(fragment).readString();
		for (String uniform : uniforms) {
			assertTrue(fragment + " uses " + uniform,
					source.matches("(?s).*uniform \\w+ " + uniform + ";.*\\b" + uniform + "\\b.*"));
		}
	}

	@Test
	public void slideshowHoldsEachChosenImageThenCrossfadesToTheNext() throws InterruptedException {
		// "13" picks positions 1 and 3, which are fon2.jpg and fon4.jpg.
		prefs().edit().putString("background images", "13").commit();
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);
		long last = System.nanoTime();
		// a resize while the first load is pending starts no second one
		host.resize(1080, 1920);
		LWPServiceListerner listener = listener();
		List<Integer> shown = new ArrayList<>();
		shown.add(colour(listener.firstBackground));
		// Collects the first image plus three changes of the top texture.
		while (shown.size() < 4) {
			Texture top = listener.firstBackground;
			int fadeFrames = 0;
			while (listener.firstBackground == top) {
				// Each image gets at most 15 s, so a stalled slideshow fails rather than hangs.
				assertTrue("next image in time", System.nanoTime() - last < 15e9);
				host.drawFrames(1);
				// queueCame is true on frames where the crossfade is running; those frames are
				// counted.
				if (getField(listener, "queueCame")) {
					fadeFrames++;
				}
				Thread.sleep(5);
			}
			assertTrue("held 6 s", System.nanoTime() - last >= 6e9);
			// The crossfade runs 112 frames, give or take one, counting the frame that swaps the
			// top texture.
			assertEquals(112, fadeFrames + 1, 1);
			last = System.nanoTime();
			shown.add(colour(listener.firstBackground));
		}
		int fon2 = colour("fon2.jpg");
		int fon4 = colour("fon4.jpg");
		// The first image is followed by fon2, fon4 and fon2 again.
		assertEquals(Arrays.asList(fon2, fon2, fon4, fon2), shown);
		assertTrue("loaded image released", ((Pixmap) getField(listener, "secondBackgroundImagePixmap")).isDisposed());
	}

	@Test
	public void fingerWipesTheFogThatGrowsBackAtTheChosenSpeed() {
		prefs().edit().putString("Recovering speed", "4").commit();
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);
		int flags = getField(host.engine, "mWindowFlags");
		// The touchable flag must be clear, or Android delivers no touch events to the engine.
		assertEquals("asks Android for touch events", 0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		Mesh fog = getField(listener(), "mesh");

		// the screen's centre is the grid's centre vertex, column 150 and row 106; the brush is 7
		touch(host, MotionEvent.ACTION_DOWN, 540, 960);
		host.drawFrames(1);
		assertTrue(((DrawingInput2) Gdx.input.getInputProcessor()).leftDown);
		assertEquals(0f, alpha(fog, 150, 106), 0f);
		// With a brush of 7, column 144 (6 away) is cleared while column 157 (7 away) keeps its
		// starting 0.5.
		assertEquals(0f, alpha(fog, 144, 106), 0f);
		assertEquals(0.5f, alpha(fog, 157, 106), 0f);
		assertEquals(0.5f, alpha(fog, 0, 0), 0f);
		// A move 100 pixels down the screen clears row 94, twelve rows from 106.
		touch(host, MotionEvent.ACTION_MOVE, 540, 1060);
		host.drawFrames(1);
		assertEquals(0f, alpha(fog, 150, 94), 0f);

		// fog pause 6: a pass every 7 frames, every 10 while the finger is down
		framesToNextPass(host, fog);
		assertEquals(10, framesToNextPass(host, fog));
		touch(host, MotionEvent.ACTION_UP, 540, 1060);
		framesToNextPass(host, fog);
		float before = alpha(fog, 150, 106);
		assertEquals(7, framesToNextPass(host, fog));
		// Each pass raises a cleared vertex's alpha by 0.015.
		assertEquals(before + 0.015f, alpha(fog, 150, 106), 1e-5f);

		// in landscape the grid spans the view: a dot on the left edge leaves the right edge
		host.resize(1920, 1080);
		fog = getField(listener(), "mesh");
		touch(host, MotionEvent.ACTION_DOWN, 0, 540);
		host.drawFrames(1);
		// Column 0 on row 106 is cleared, while column 300 on row 105 at the far edge keeps 0.5,
		// so the brush does not wrap.
		assertEquals(0f, alpha(fog, 0, 106), 0f);
		assertEquals(0.5f, alpha(fog, 300, 105), 0f);
	}

	/**
	 * Counts frames until the centre vertex's alpha changes, capped at 100 so an unchanging grid
	 * cannot loop forever.
	 */
	private static int framesToNextPass(WallpaperHost host, Mesh fog) {
		float before = alpha(fog, 150, 106);
		int frames = 0;
		while (alpha(fog, 150, 106) == before && frames < 100) {
			host.drawFrames(1);
			frames++;
		}
		return frames;
	}

	@Test
	public void firefliesWanderInsideTheViewTwinklingInTheChosenColour() {
		prefs().edit().putString("particles colors", "1").putString("Particles speed", "2")
				.putString("particles amount", "3").commit();
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);
		List<ParticleTexture> particles = particles();
		assertEquals(3, particles.size());

		int[] advances = new int[3];
		Vector2[] last = new Vector2[3];
		for (int frame = 0; frame < 400; frame++) {
			host.drawFrames(1);
			for (int i = 0; i < 3; i++) {
				ParticleTexture particle = particles.get(i);
				Vector2 position = getField(particle, "output");
				// Each firefly stays inside the 675 × 1200 portrait view.
				assertTrue(position.toString(), position.x >= 0 && position.x <= 675);
				assertTrue(position.toString(), position.y >= 0 && position.y <= 1200);
				float twinkle = getField(particle, "alphaStep");
				// The twinkle step stays within ±0.31.
				assertTrue(twinkle >= -0.31f && twinkle <= 0.31f);
				if (!position.equals(last[i])) {
					advances[i]++;
				}
				// Copied, because comparing against the live vector would never show an advance.
				last[i] = position.cpy();
			}
		}
		for (int i = 0; i < 3; i++) {
			// "Particles speed" 2 advances a firefly every second frame
			assertEquals(200, advances[i], 1);
			// Colour "1" gives red and green 0.3 with blue 1.
			assertEquals(0.3f, (float) getField(particles.get(i), "red"), 0f);
			assertEquals(0.3f, (float) getField(particles.get(i), "green"), 0f);
			assertEquals(1f, (float) getField(particles.get(i), "blue"), 0f);
		}
	}
}
