/*
 * Draws fog as a 300 by 212 cell grid mesh whose per-vertex alpha is cleared by brush strokes and
 * regrows over time. getMesh stores the texture, camera and pause threshold in statics, then
 * constructs the mesh. Instance field initializers read those statics, so construction works only
 * after they are set. The constructor lays the grid over the camera viewport, or over the fog
 * texture's size, and uploads vertices and indices. draw and drawLerped map screen points to grid
 * cells and zero the alpha there. addAlpha, called repeatedly, paces addOpaqueness, which raises
 * alpha back toward 0.5.
 */
package core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

public class MyMesh extends Mesh {


    /**
     * Each vertex holds x, y, alpha, u, v in that order, so alpha sits at offset 2.
     */
    public static final int NUM_COMPONENTS = 5;

    public static final int TEXTURE_COORDS = 2;
    public static final int POSITION_COMPONENTS = 2;
    public static final int COLOR_COMPONENTS = 1;

    public static final int PRIMITIVE_SIZE = NUM_COMPONENTS * 3;

    public static final int MAX_QUADS = 63600;
    /**
     * This equals (GRID_WIDTH + 1) * (GRID_HEIGHT + 1) = 301 * 213 = 64113 vertices, while
     * MAX_QUADS equals 300 * 212 cells.
     */
    public static final int MAX_NODES = MAX_QUADS + 513;

    public static final int MAX_TRIANGLES = MAX_QUADS * 2;

    private float[] verticies;
    private short[] indices;
    private boolean dirty;
    protected int index = 0;

    /**
     * Width of grid in a triangles
     */
    private static final int GRID_WIDTH = 300;

    /**
     * Height of grid in a triangles
     */
    private static final int GRID_HEIGHT = 212;


    /**
     * Starting alpha of every vertex; addOpaqueness regrows alpha up to the same 0.5.
     */
    private float deltaAlpha = 0.5f;


    private int row, column, brushSize;
    private static Texture texture;
    private float kWidth, kHeight;
    private int widthScreen = Gdx.graphics.getWidth();
    private int heightScreen = Gdx.graphics.getHeight();
    private int fogW = texture.getWidth();
    private int fogH = texture.getHeight();
    private static OrthographicCamera camera;
    private float pixelsWidth = camera.viewportWidth;
    private float pixelsHeight = camera.viewportHeight;


    private int pauseCounter;
    private int pauseCounterLimit;
    private boolean updateNeeded;

    private static int pauseThreshold;

    private MyMesh(boolean isStatic, int maxVertices, int maxIndices, VertexAttribute... attributes) {
        super(isStatic, maxVertices, maxIndices, attributes);

        verticies = new float[(GRID_WIDTH + 1) * (GRID_HEIGHT + 1) * NUM_COMPONENTS];
        indices = new short[GRID_WIDTH * GRID_HEIGHT * 6];


        // If the viewport is wider than the fog texture, or the screen is portrait, the grid spans
        // the texture's own pixel size instead.
        if (pixelsWidth > fogW || widthScreen < heightScreen) {
            pixelsWidth = fogW;
            pixelsHeight = fogH;
        }

        float halfWidth = pixelsWidth / 2;
        float halfHeight = pixelsHeight / 2;

        float kTextureWidth = 1f / GRID_WIDTH;
        float kTextureHeight = 1f / GRID_HEIGHT;

        float trianglesWidth = pixelsWidth / GRID_WIDTH;
        float trianglesHeight = pixelsHeight / GRID_HEIGHT;


        index = 0;

        for (int i = 0; i < GRID_HEIGHT + 1; i++) {
            for (int j = 0; j < GRID_WIDTH + 1; j++) {

                // X and Y coordinates
                verticies[index++] = -halfWidth + j * trianglesWidth;
                verticies[index++] = -halfHeight + i * trianglesHeight;


                // Alpha
                verticies[index++] = deltaAlpha;
                // Texture Coords
                verticies[index++] = j * kTextureWidth;
                // v is flipped, so row 0 samples v = 1 and row 212 samples v = 0.
                verticies[index++] = 1 - (i * kTextureHeight);
            }
        }
        setVertices(verticies);

        index = 0;

        for (int i = 0; i < GRID_HEIGHT; i++) {
            for (int j = 0; j < GRID_WIDTH; j++) {
                // Each cell is split into two triangles using its vertex, the right neighbour and
                // the two vertices one row up; cell (0, 0) gives 0, 1, 302 and 302, 301, 0. The
                // short casts keep the low 16 bits, so vertex numbers up to 64112 fit an unsigned
                // 16-bit index.
                int start = j + i * (GRID_WIDTH + 1);
                indices[index++] = (short) start;
                indices[index++] = (short) (start + 1);
                indices[index++] = (short) (start + GRID_WIDTH + 2);
                indices[index++] = (short) (start + GRID_WIDTH + 2);
                indices[index++] = (short) (start + GRID_WIDTH + 1);
                indices[index++] = (short) start;
            }
        }
        setIndices(indices);

        // Grid cells per world unit. With a 600-unit-wide grid kWidth is 0.5, so a point 300 units
        // from the grid's left edge falls in column 150.
        kWidth = GRID_WIDTH / pixelsWidth;
        kHeight = GRID_HEIGHT / pixelsHeight;
        if (widthScreen > heightScreen)
            brushSize = 10;
        else
            brushSize = 7;
    }


    public static MyMesh getMesh(Texture newTexture, OrthographicCamera newCamera, int newPauseThreshold) {
        texture = newTexture;
        camera = newCamera;
        pauseThreshold = newPauseThreshold;
        return new MyMesh(false, MAX_NODES, MAX_QUADS * 6,
                new VertexAttribute(Usage.Generic, POSITION_COMPONENTS, "a_position"),
                new VertexAttribute(Usage.Generic, COLOR_COMPONENTS, "a_alpha"),
                new VertexAttribute(Usage.TextureCoordinates, TEXTURE_COORDS, "a_texCoords"));
    }

    public void draw(Vector2 spot) {

        drawDot(spot);
        dirty = true;
    }

    private void drawDot(Vector2 spot) {


        Vector3 end = new Vector3();
        // The pick ray's origin is the screen point unprojected into world units. Adding half the
        // grid size moves the origin from the grid centre to its corner.
        Ray ray = camera.getPickRay(spot.x, spot.y);
        ray.getEndPoint(end, 0);
        float curX = end.x + pixelsWidth / 2;
        float curY = end.y + pixelsHeight / 2;

        column = (int) (kWidth * curX);
        row = (int) (kHeight * curY);
        int sqrRadius = brushSize * brushSize;


        // Scans a square of side 2 * brushSize and clears vertices strictly inside the radius.
        // Columns outside the grid and indices outside the vertex array are skipped.
        for (int offsetY = row - brushSize; offsetY < row + brushSize; offsetY++) {
            for (int offsetX = column - brushSize; offsetX < column + brushSize; offsetX++) {
                int rowIdx = (GRID_WIDTH + 1) * offsetY;
                // This local index shadows the field of the same name; the +2 selects the alpha
                // slot of vertex (offsetX, offsetY).
                int index = (offsetX + rowIdx) * NUM_COMPONENTS + 2;
                if (offsetX < 0 || offsetX > GRID_WIDTH || index < 2 || index >= verticies.length) {
                    continue;
                }
                int flatDist = (offsetX - column) * (offsetX - column) + (offsetY - row) * (offsetY - row);
                if (flatDist < sqrRadius) {
                    verticies[index] = 0f;

                }
            }
        }
        updateVertices(0, verticies);
    }


    public void drawLerped(Vector2 last, Vector2 curr) {
        // Dots a brush radius apart along the drag, so a fast stroke leaves no gaps; the distance
        // is turned from screen pixels into grid cells.
        float steps = last.dst(curr) * kWidth * camera.viewportWidth / widthScreen / brushSize;
        for (int i = 1; i < steps; i++)
            drawDot(last.cpy().lerp(curr, i / steps));
        drawDot(curr);
        dirty = true;
    }


    @Override
    public void dispose() {
        texture.dispose();
        super.dispose();
    }

    public void addAlpha(boolean leftDown, int threshold) {
        if (leftDown) {
            // Holding the button stretches the wait to 1.5 times the threshold and marks regrowth
            // as needed. Once released, the counter runs only while the last pass still found a
            // vertex below 0.5.
            pauseCounterLimit = (int) (pauseThreshold * 1.5f);
            updateNeeded = true;
        } else {
            pauseCounterLimit = pauseThreshold;
            if (!updateNeeded)
                return;
        }

        if (pauseCounter > pauseCounterLimit) {
            pauseCounter = 0;
            addOpaqueness();
        }
        pauseCounter++;
    }


    private void addOpaqueness() {
        float alpha;
        updateNeeded = false;
        // In steps of 0.015, a cleared vertex reaches 0.51 after 34 passes. updateNeeded stays
        // true after any raise, so the pass after the last raise finds nothing and clears it.
        for (int i = 0; i < verticies.length; i += NUM_COMPONENTS) {
            alpha = verticies[i + 2];
            if (alpha < 0.5f) {
                updateNeeded = true;
                verticies[i + 2] = alpha + 0.015f;
            }
        }

        updateVertices(0, verticies);
    }

    /**
     * The field is static, so the new pause applies to every MyMesh from its next addAlpha call.
     */
    public void setFogPause(int newPauseThreshold) {
        pauseThreshold = newPauseThreshold;
    }
}
