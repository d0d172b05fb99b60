/*
 * Routes left-button pointer input to a MyMesh fog grid and handles two keycodes. A press clears
 * one dot and stores the point. Each drag clears interpolated dots from the stored point to the
 * new one. The release clears a last dot and ends the stroke. Points stay in screen pixels; MyMesh
 * maps them to grid cells through its camera. leftDown is public and is true only between a left
 * press and its release.
 */
package core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;

public class DrawingInput2 extends InputAdapter {

    private final MyMesh mesh;
    private Vector2 last = null;
    private int counter;

    public boolean leftDown = false;

    public DrawingInput2(MyMesh mesh) {
        this.mesh = mesh;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        boolean result = false;
        if (button == Input.Buttons.LEFT) {
            Vector2 curr = new Vector2(x, y);
            mesh.draw(curr);
            result = true;
            last = curr;
            leftDown = true;
        }
        return result;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        boolean result = false;
        if (leftDown) {
            Vector2 curr = new Vector2(x, y);
            // last is set whenever leftDown is true, since touchDown stores it before raising the
            // flag.
            mesh.drawLerped(last, curr);
            last = curr;
            result = true;
        }
        return result;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean result = false;
        if (button == Input.Buttons.LEFT) {
            mesh.draw(new Vector2(x, y));
            result = true;
            last = null;
            leftDown = false;
        }
        return result;
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean result = false;
        switch (keycode) {
            case 131:
            case 248:
                result = true;
        }
        return result;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean result = false;
        // Only 131 acts on release, exiting the application; 248 is consumed on press but ignored
        // here.
        switch (keycode) {
            case 131:
                Gdx.app.exit();
                result = true;
                break;
        }
        return result;
    }

}
