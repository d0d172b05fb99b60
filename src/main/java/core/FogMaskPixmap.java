/*
 * Holds a fog image as a Pixmap whose pixels are wiped by brush dots and slowly grow back toward
 * their recorded alpha, uploading it to a Texture each frame. The constructor records every pixel
 * with nonzero alpha. getTexture builds the texture from the untouched image, then clears the
 * pixmap and sizes the brush. It must therefore run before update, which also needs
 * setDrawingInput. update is called per frame; it starts a background regrowth pass every 25
 * frames, or every 76 while the left button is held, and uploads the pixmap under its lock.
 */
package core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import java.nio.IntBuffer;

public class FogMaskPixmap implements Disposable {

    private Texture texture;
    private Pixmap pixmap;
    private boolean dirty;

    private int brushSize = 15;
    private final Color drawColor = new Color(0, 0, 0, 0);


    private int pauseCounter;
    private int pauseCounterLimit;
    /**
     * Packed entries hold the pixel index j * width + i above the low byte and the original alpha
     * in it. Example: width 100 and pixel (3, 2) with alpha 200 give (203 << 8) + 200 = 52168.
     */
    private int[] opaquesIntArray;
    private IntBuffer mIntBuffer;
    private final int width;
    private DrawingInput0 drawingInput;
    private final int height;

    public FogMaskPixmap(Pixmap pixmap, int width, int height) {
        this.pixmap = pixmap;
        this.width = width;
        this.height = height;

        int opaquesCount = 0;
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                int pixel = pixmap.getPixel(i, j);
                // getPixel returns RGBA8888, so the low byte is alpha; this first pass only sizes
                // the array.
                if ((pixel & 0x000000ff) != 0)
                    opaquesCount++;
            }
        opaquesIntArray = new int[opaquesCount];

        opaquesCount = 0;
        int transpariency;
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                int pixel = pixmap.getPixel(i, j);
                transpariency = (pixel & 0x000000ff);
                if ((transpariency) != 0) {
                    opaquesIntArray[opaquesCount++] = ((j * width + i) << 8) + transpariency;
                }
            }
    }


    public Texture getTexture() {
        texture = new Texture(pixmap);
        if (!texture.getTextureData().isPrepared()) {
            texture.getTextureData().prepare();
        }
        // Integer view over the pixmap's pixel memory; addOpaqueness writes through it by pixel
        // index.
        mIntBuffer = pixmap.getPixels().asIntBuffer();

        pixmap.setColor(drawColor);
        pixmap.fill();
        int max;
        if (width > height)
            max = width;
        else
            max = height;
        // Brush radius is one thirtieth of the longer side; for example 1920 x 1080 gives 64
        // pixels.
        brushSize = (int) (max / 30f);
        dirty = false;
        return texture;
    }

    /**
     * Should be called in render method
     */
    public void update() {
        if (drawingInput.leftDown)
            pauseCounterLimit = 75;
        else
            pauseCounterLimit = 24;

        // The counter runs from 1 to limit + 1 between passes, so with limit 24 a pass starts on
        // every 25th call.
        if (pauseCounter > pauseCounterLimit) {
            pauseCounter = 0;
            addOpaqueness();
        }
        pauseCounter++;

        synchronized (pixmap) {
            texture.draw(pixmap, 0, 0);
        }
        if (dirty) {
            dirty = false;
        }
    }

    private void drawDot(Vector2 spot) {
        synchronized (pixmap) {
            pixmap.fillCircle((int) spot.x, (int) spot.y, brushSize);
        }
    }

    /**
     * Adds opaqueness in another thread. Each pixel is read and written under the pixmap's lock,
     * which the brush and the upload take too, so a pass never writes a stale value over a stroke.
     */
    public void addOpaqueness() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < opaquesIntArray.length; i++) {
                    int position = opaquesIntArray[i] >> 8;
                    int trasparanyBuf = opaquesIntArray[i] & 0x000000ff;
                    synchronized (pixmap) {
                        // The packed position is split back into column position % width and row
                        // position / width.
                        int pixel = pixmap.getPixel(position % width, position / width);
                        if ((pixel & 0x000000ff) < trasparanyBuf) {
                            // Each pass nudges the value by only 3, so regrowth takes many passes;
                            // pixels at or above their recorded alpha are left alone.
                            pixel += 3;
                            mIntBuffer.put(position, pixel);
                        }
                    }
                }
            }
        }).start();
    }

    public void draw(Vector2 spot) {
        drawDot(spot);
        dirty = true;
    }

    public void drawLerped(Vector2 from, Vector2 to) {
        // Dots a brush radius apart along the drag, so a fast stroke leaves no gaps.
        float steps = from.dst(to) / Math.max(brushSize, 1);
        for (int i = 1; i < steps; i++)
            drawDot(from.cpy().lerp(to, i / steps));
        drawDot(to);
        dirty = true;
    }

    @Override
    public void dispose() {
        texture.dispose();
    }

    public void setDrawingInput(DrawingInput0 drawingInput) {
        this.drawingInput = drawingInput;
    }
}
