package core;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.selrolio.koigarden3d.LWPService;

import host.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pixmap fog mask, used from package core. */
@RunWith(RobolectricTestRunner.class)
public class FogMaskPixmapTest {

	private Pixmap pixmap;

	private int alpha(int x, int y) {
		return pixmap.getPixel(x, y) & 0xff;
	}

	/**
	 * A pass runs on its own thread, column by column: waits until it has reached the last opaque
	 * pixel, (224, 149), which had the given alpha before the pass.
	 */
	private void awaitPass(int before) throws InterruptedException {
		for (int i = 0; i < 200 && alpha(224, 149) == before; i++) {
			Thread.sleep(10);
		}
		assertEquals(before + 3, alpha(224, 149));
	}

	private static void update(FogMaskPixmap mask, int calls) {
		for (int i = 0; i < calls; i++) {
			mask.update();
		}
	}

	@Test
	public void touchesClearCirclesThatGrowBackTowardTheSourceAlpha() throws InterruptedException {
		new WallpaperHost(LWPService.class, 1080, 1920);
		// 300 x 150 gives a brush of 10; the right quarter is fully transparent in the source
		pixmap = new Pixmap(300, 150, Pixmap.Format.RGBA8888);
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.setColor(0.9f, 0.9f, 0.9f, 200 / 255f);
		pixmap.fill();
		pixmap.setColor(0, 0, 0, 0);
		pixmap.fillRectangle(225, 0, 75, 150);
		FogMaskPixmap mask = new FogMaskPixmap(pixmap, 300, 150);
		Texture texture = mask.getTexture();
		assertEquals(300, texture.getWidth());
		assertEquals(0, alpha(20, 20));
		DrawingInput0 input = new DrawingInput0(mask);
		mask.setDrawingInput(input);

		// a pass every 25 calls adds 3 to each pixel's alpha while it is below the source's
		update(mask, 26);
		awaitPass(0);
		update(mask, 25);
		awaitPass(3);
		assertEquals(6, alpha(20, 20));
		assertEquals(0, alpha(250, 20));

		input.touchDown(100, 50, 0, 0);
		assertEquals(0, alpha(100, 50));
		assertEquals(0, alpha(109, 50));
		assertEquals(6, alpha(112, 50));
		// every 76 calls while the stroke is held
		update(mask, 75);
		Thread.sleep(100);
		assertEquals(0, alpha(100, 50));
		update(mask, 1);
		awaitPass(6);
		assertEquals(3, alpha(100, 50));
		assertEquals(9, alpha(20, 20));

		input.touchDragged(150, 50, 0);
		input.touchUp(150, 50, 0, 0);
		assertEquals(0, alpha(150, 50));
		update(mask, 25);
		awaitPass(9);
		assertEquals(3, alpha(150, 50));
	}
}
