/*
 * A texture that wanders along a chain of random quadratic Bezier curves inside a width by height
 * area. Each call to drawMeInNewPosition returns its next position. Each call also moves a pulsing
 * alpha value and sets it, with the stored colour, as shader uniforms. When a curve finishes, the
 * next one starts at the old end point, so the path has no jumps.
 */
package core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class ParticleTexture extends Texture {

    private static final float STEP = 0.007f;
    private float blue;
    private float red;
    private float green;
    private float alphaStep, littleStep;
    private float step;
    private float t;
    private final Vector2 output;
    private final Vector2 scratch;
    private float textureWidth;
    private float textureHeight;
    private Vector2 p0, p1, p2;
    private int speed = 0;
    private boolean alphaChanelDown;
    private int counter;

    public ParticleTexture(Pixmap pixmap, float width, float height) {
        super(pixmap);
        textureWidth = width;
        textureHeight = height;
        output = new Vector2();
        scratch = new Vector2();
        p0 = new Vector2(getX(0, textureWidth), getY(0, textureHeight));

        initializeVectors(p0);

        // Per-advance increment of t, random in [0.008, 0.01), so one curve takes about 100 to 125
        // advances.
        step = getX(0.008f, 0.01f);

        alphaChanelDown = MathUtils.randomBoolean();
        if(alphaChanelDown)
            littleStep = -STEP;
        else
            littleStep = STEP;
    }

    private void initializeVectors(Vector2 p0) {
        this.p0 = p0;
        p2 = new Vector2(getX(0, textureWidth), getY(0, textureHeight));
        // The control point lies in the rectangle spanned by p0 and p2, and a quadratic Bezier
        // stays inside the hull of its points, so the path stays within the area.
        p1 = new Vector2(getX(p0.x, p2.x), getY(p0.y, p2.y));
    }

    private float getX(float min, float max) {
        return (float) Math.random() * (max - min) + min;
    }

    private float getY(float min, float max) {
        return (float) Math.random() * (max - min) + min;
    }


    public Vector2 drawMeInNewPosition(SpriteBatch batch, ShaderProgram shaderProgram) {
        counter++;

        // alphaStep moves by 0.007 per call. Past ±0.3 the direction flips and an extra step is
        // applied at once, so the value oscillates roughly between -0.3 and 0.3.
        if (alphaStep > 0.3f || alphaStep < -0.3f) {
            alphaChanelDown = !alphaChanelDown;
            if (alphaChanelDown)
                littleStep = -STEP;
            else
                littleStep = STEP;
            alphaStep += littleStep;
        }
        alphaStep += littleStep;
        shaderProgram.setUniformf("alpha_down", alphaStep);


        shaderProgram.setUniformf("r", red);
        shaderProgram.setUniformf("g", green);
        shaderProgram.setUniformf("b", blue);


        // With speed 0 or 1 the position advances on every call; with speed 3 the counter runs 1,
        // 2, 3, so it advances on every third call.
        if (counter >= speed) {
            counter = 0;
            if (t < 1f)
                t += step;
            else {
                initializeVectors(p2);
                t = 0.00051f;
            }
            Bezier.quadratic(output, t, p0, p1, p2, scratch);
        }
        // The same Vector2 is returned each time and overwritten by the next advance.
        return output;
    }

    public void setParticleSpeed(int parametr) {
        speed = parametr;
    }

    public void setColor(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }
}
