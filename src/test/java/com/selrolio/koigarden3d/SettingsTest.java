/*
 * Commits chosen values to the default SharedPreferences, then starts the wallpaper with
 * WallpaperHost and reads back by reflection what it built: the first background's uploaded
 * colour, MyMesh's static pauseThreshold, and each particle's speed and colour fields. One test
 * covers values honoured at the first resize and again at a later one, one covers values that no
 * list entry holds together with particles switched off, and one covers values changed while
 * running that are picked up on hide and show. The prefs, listener, particles, colour, alpha and
 * touch helpers come from WallpaperTest.
 */
package com.selrolio.koigarden3d;

import static com.selrolio.koigarden3d.WallpaperTest.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import core.MyMesh;
import core.ParticleTexture;
import host.WallpaperHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored settings are what resize() and resume() build the wallpaper from. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every particle must carry the same speed and colour; the amount is the size of the list.
	 */
	private static void assertParticles(int amount, int speed, float red, float green, float blue) {
		assertEquals(amount, particles().size());
		for (ParticleTexture particle : particles()) {
			assertEquals(speed, (int) getField(particle, "speed"));
			assertEquals(red, (float) getField(particle, "red"), 0f);
			assertEquals(green, (float) getField(particle, "green"), 0f);
			assertEquals(blue, (float) getField(particle, "blue"), 0f);
		}
	}

	@Test
	public void storedChoicesShapeWhatResizeBuilds() {
		// "13" picks positions 1 and 3, so the first background comes from fon2.jpg.
		prefs().edit().putString("background images", "13").putString("Recovering speed", "4")
				.putBoolean("fog", false).putString("Particles speed", "0").putString("particles amount", "3")
				.putString("particles colors", "2").commit();
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);

		assertEquals(colour("fon2.jpg"), colour(listener().firstBackground));
		// A "Recovering speed" of "4" gives a pause threshold of 6.
		assertEquals(6, (int) getStaticField(MyMesh.class, "pauseThreshold"));
		// A "Particles speed" of "0" gives each particle a speed of 4, and colour "2" gives red 1
		// with green and blue 0.3.
		assertParticles(3, 4, 1f, .3f, .3f);
		// without the fog pass a wiped spot does not grow back
		Mesh fog = getField(listener(), "mesh");
		// The screen centre lands on grid vertex (150, 106).
		touch(host, MotionEvent.ACTION_DOWN, 540, 960);
		touch(host, MotionEvent.ACTION_UP, 540, 960);
		host.drawFrames(100);
		assertEquals(0f, alpha(fog, 150, 106), 0f);

		// portrait keeps 1200 units of height, landscape 800; each resize rereads the settings
		OrthographicCamera camera = getField(listener(), "camera");
		// At 1080x1920 the height is kept at 1200, so the width is 1200 × 1080 / 1920 = 675.
		assertEquals(675f, camera.viewportWidth, 0.01f);
		assertEquals(1200f, camera.viewportHeight, 0f);
		// Changed after the first build, so only a reread at the next resize can show 2 particles.
		prefs().edit().putString("particles amount", "2").commit();
		Texture background = listener().firstBackground;
		Texture particle = particles().get(0);
		host.resize(1920, 1080);
		// the old build is released, and the new mesh gets a fog texture of its own
		assertEquals(0, background.getTextureObjectHandle());
		assertEquals(0, particle.getTextureObjectHandle());
		// Mesh keeps a list of managed meshes for each application; the old fog mesh must have
		// left it.
		assertFalse(((Map<?, Array<Mesh>>) getStaticField(Mesh.class, "meshes")).get(Gdx.app).contains(fog, true));
		assertNotEquals(0, ((Texture) getField(listener(), "fog")).getTextureObjectHandle());
		camera = getField(listener(), "camera");
		// In landscape the height is 800, so the width is 800 × 1920 / 1080 ≈ 1422.22.
		assertEquals(1422.22f, camera.viewportWidth, 0.01f);
		assertEquals(800f, camera.viewportHeight, 0f);
		assertEquals(2, particles().size());
	}

	@Test
	public void valuesOutsideTheListsFallBackAndParticlesCanBeOff() {
		prefs().edit().putString("Recovering speed", "5").putString("Particles speed", "9")
				.putString("particles amount", "11").putString("particles colors", "4")
				.putBoolean("particles", false).commit();
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);

		// "5" is not in the list and gives 24, not the default of 34.
		assertEquals(24, (int) getStaticField(MyMesh.class, "pauseThreshold"));
		// An amount of "11" falls back to 8, a speed of "9" to 0, and colour "4" to white.
		assertParticles(8, 0, 1f, 1f, 1f);
		// Copied, so the later comparison cannot pass by aliasing if the particle changes the same
		// vector in place.
		Vector2 start = ((Vector2) getField(particles().get(0), "output")).cpy();
		host.drawFrames(50);
		assertEquals("no firefly is drawn", start, getField(particles().get(0), "output"));
	}

	@Test
	public void resumeRereadsTheChoicesIntoTheBuiltWallpaper() {
		// With nothing stored the defaults apply: threshold 34 and eight white particles at speed
		// 3.
		WallpaperHost host = new WallpaperHost(LWPService.class, 1080, 1920);
		assertEquals(34, (int) getStaticField(MyMesh.class, "pauseThreshold"));
		assertParticles(8, 3, 1f, 1f, 1f);

		prefs().edit().putString("Recovering speed", "1").putString("Particles speed", "3")
				.putString("particles colors", "3").commit();
		// Taken before hiding, so that its release can be checked afterwards.
		Pixmap image = getField(listener(), "firstBackgroundImagePixmap");
		host.hideAndShow();
		assertTrue("previous image released", image.isDisposed());
		assertEquals(27, (int) getStaticField(MyMesh.class, "pauseThreshold"));
		// A "Particles speed" of "3" gives speed 1, and colour "3" leaves blue at 0.3.
		assertParticles(8, 1, 1f, 1f, .3f);
	}
}
