/*
 * Renders the live wallpaper with libGDX shaders in three layers each frame: a background image, a
 * fog mesh driven by touch input, and moving particles. create loads shaders and pixmaps once.
 * resize rereads preferences and rebuilds the camera, particles, first background texture and fog
 * mesh, then starts the background rotation. A worker thread waits, loads the next background
 * pixmap and posts texture creation to the GL thread, setting queueCame. render then fades the
 * first background out over the second by lowering its alpha_down uniform. prefsHandling turns
 * stored preference strings into thresholds, speeds, counts and colors, and resume reapplies them
 * to existing objects.
 */
package com.selrolio.koigarden3d;

import android.content.SharedPreferences;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

import core.DrawingInput2;
import core.FogMaskPixmap;
import core.Helper;
import core.MyMesh;
import core.ParticleTexture;

import java.util.Vector;

public class LWPServiceListerner extends ApplicationAdapter {
	private static final int FOG = 0;
	private static final int BACKGROUND = 1;
	private static final int PARTICLE = 2;

	/* Background shaders and textures */
	private ShaderProgram background1Shader;
	private Pixmap firstBackgroundImagePixmap;
	Texture firstBackground;

	private Texture secondBackground;
	private Pixmap secondBackgroundImagePixmap;
	private ShaderProgram background2Shader;
	/**
	 * Passed as alpha_down to the first background; it drops by 0.009 per frame while a second
	 * background is queued, so reaching -1 takes 112 frames (111 steps give -0.999).
	 */
	private float backgroundIncrement;

	/* Fog Initials */
	private ShaderProgram fogShader;
	private Pixmap fogPixMap;
	private FileHandle fogFragmentShader;
	private Texture fog;
	private FogMaskPixmap fogMask;

	/* Particle initials */
	private ShaderProgram particlesShader;
	private Pixmap particlePixMap;
	private FileHandle particlesFragmentShader;

	private ParticleTexture particleTexture;

	SpriteBatch batch;
	private OrthographicCamera camera;
	private float aspectRatio;

	private ShaderProgram meshShader;
	private FileHandle meshVertexShader;
	private FileHandle meshFragmentShader;

	private FileHandle firstBackgroundFragmentShader;
	private FileHandle secondBackgroundFragmentShader;

	private FileHandle vertexShader;
	private FileHandle vertexShader1;

	private SharedPreferences prefs;
	private String prefValue;
	private boolean isParticleVisible;
	private boolean isFogVisible;
	private int particleSpeed;
	private Vector<Integer> vectorOfBackgroundIndices;
	private MyMesh mesh;

	/**
	 * True when secondBackground holds a loaded texture waiting to fade in; resize also sets it to
	 * allow starting a load.
	 */
	private boolean queueCame;
	private float red;
	private float blue;
	private float green;
	private Vector<ParticleTexture> vectorOfParticles;
	private int particleAmount;

	/**
	 * Fog recovery pause from the "Recovering speed" preference, handed to the mesh.
	 */
	private int pauseThreshold;
	private boolean fogShaderIsLive;
	private DrawingInput2 mDrawingInput2;
	/**
	 * Worker thread of the latest background load; resize checks it so a new load is not started
	 * while one is running.
	 */
	private Thread thread;

	@Override
	public void create() {
		batch = new SpriteBatch();
		vectorOfBackgroundIndices = new Vector<Integer>();

		vertexShader = Gdx.files.internal("vertex.glsl");
		vertexShader1 = Gdx.files.internal("vertex1.glsl");
		firstBackgroundFragmentShader = Gdx.files
				.internal("firstBackgroundFragmentShader.glsl");
		secondBackgroundFragmentShader = Gdx.files
				.internal("secondBackgroundFragmentShader.glsl");
		fogFragmentShader = Gdx.files.internal("fogFragmentShader.glsl");
		particlesFragmentShader = Gdx.files
				.internal("particlesFragmentShader.glsl");
		meshVertexShader = Gdx.files.internal("m_vertex.glsl");
		meshFragmentShader = Gdx.files.internal("m_fragment.glsl");

		background1Shader = new ShaderProgram(vertexShader1,
				firstBackgroundFragmentShader);
		background2Shader = new ShaderProgram(vertexShader1,
				secondBackgroundFragmentShader);
		particlesShader = new ShaderProgram(vertexShader1,
				particlesFragmentShader);
		fogShader = new ShaderProgram(vertexShader, fogFragmentShader);

		meshShader = new ShaderProgram(meshVertexShader, meshFragmentShader);
		// On a compile failure the shader log is written and the application is asked to exit.
		if (!meshShader.isCompiled()) {
			Gdx.app.log("shader1", meshShader.getLog());
			Gdx.app.exit();
		}

		firstBackgroundImagePixmap = new Pixmap(Gdx.files.internal("fon1.jpg"));
		fogPixMap = new Pixmap(Gdx.files.internal("fog.png"));
		particlePixMap = new Pixmap(Gdx.files.internal("svetlyachok.png"));

		if (!particlesShader.isCompiled()) {
			Gdx.app.log("Shader2", particlesShader.getLog());
			Gdx.app.exit();
		}

		fog = new Texture(fogPixMap);

		// Texture unit 0 is set once here because uniforms persist in the program; alpha_down
		// starts at 0 for the first background, matching backgroundIncrement, and at 1 for
		// particles.
		background1Shader.begin();
		int u_alpha_downHandle = background1Shader
				.getUniformLocation("alpha_down");
		background1Shader.setUniformf(u_alpha_downHandle, 0f);
		background1Shader.setUniformi("u_texture", 0);
		background1Shader.end();

		background2Shader.begin();
		background2Shader.setUniformi("u_texture", 0);
		background2Shader.end();

		particlesShader.begin();
		u_alpha_downHandle = particlesShader.getUniformLocation("alpha_down");
		particlesShader.setUniformf(u_alpha_downHandle, 1f);
		particlesShader.setUniformi("u_texture", 0);
		particlesShader.end();

		// Later drawing on the fog pixmap replaces pixels instead of alpha-blending them.
		fogPixMap.setBlending(Pixmap.Blending.None);

	}

	/**
	 * Releases pixmaps, textures, shaders and the mesh; firstBackground, vectorOfParticles and
	 * mesh are first created in resize.
	 */
	@Override
	public void dispose() {
		fogPixMap.dispose();
		firstBackgroundImagePixmap.dispose();
		firstBackground.dispose();
		for (ParticleTexture pt : vectorOfParticles) {
			pt.dispose();
		}
		vectorOfParticles.clear();

		particlePixMap.dispose();
		batch.dispose();
		background1Shader.dispose();
		background2Shader.dispose();
		particlesShader.dispose();
		fogShader.dispose();
		meshShader.dispose();
		// the mesh releases the fog texture with it
		mesh.dispose();
		// secondBackground exists only after a background load has completed.
		if (secondBackground != null)
			secondBackground.dispose();

	}

	@Override
	public void pause() {
	}

	@Override
	public void render() {
		Gdx.gl20.glClearColor(0, 0, .0f, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		batch.setProjectionMatrix(camera.combined);
		Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		batch.begin();

		// While a second background is queued it is drawn first, centered on the origin, and the
		// first background drawn over it fades with the falling alpha_down.
		if (queueCame) {
			batch.setShader(background2Shader);
			secondBackground.bind();
			batch.draw(secondBackground, -secondBackground.getWidth() / 2f,
					-secondBackground.getHeight() / 2f);

			backgroundIncrement -= 0.009f;

			// After the fade, the first call starts the next load, since queueCame is still true,
			// and clears the flag, so the second call returns at once. The second texture then
			// becomes the first, and the reset increment shows it fully.
			if (backgroundIncrement <= -1f) {
				createNextBackgroundTexture();
				backgroundIncrement = 0f;
				createNextBackgroundTexture();
				firstBackground.dispose();
				firstBackground = secondBackground;
				queueCame = false;
			}

		}

		batch.setShader(background1Shader);
		firstBackground.bind();
		background1Shader.setUniformf("alpha_down", backgroundIncrement);

		batch.draw(firstBackground, -firstBackground.getWidth() / 2f,
				-firstBackground.getHeight() / 2f);
		batch.end();

		// The fog mesh is drawn with the fog texture on unit 0, then addAlpha passes the current
		// touch state to the mesh.
		if (isFogVisible) {
			Gdx.gl20.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			meshShader.begin();
			meshShader.setUniformMatrix("u_projTrans", camera.combined);
			meshShader.setUniformi("u_texture", 0);
			fog.bind();
			
			mesh.render(meshShader, GL20.GL_TRIANGLES);
			meshShader.end();
			addAlpha();
		}

		if (isParticleVisible) {

			Gdx.gl20.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			batch.begin();
			batch.setShader(particlesShader);
			for (ParticleTexture pt : vectorOfParticles) {
				Vector2 v2 = pt.drawMeInNewPosition(batch, particlesShader);
				// Positions are shifted by half the viewport, and each particle is a square one
				// fifteenth of the viewport height, e.g. 80 units at height 1200.
				batch.draw(pt, v2.x - camera.viewportWidth / 2, v2.y
						- camera.viewportHeight / 2, camera.viewportHeight / 15,
						camera.viewportHeight / 15);
			}
			batch.end();
		}
		

	}

	@Override
	public void resize(int width, int height) {
		// Preferences are reread first because the particle count, speed and colors, the first
		// background image and the fog pause below all depend on them.
		this.nextBackgroundPosition = 0;
		prefsHandling();

		aspectRatio = (float) width / height;

		// The view keeps 1200 units of height in portrait and 800 in landscape, with width scaled
		// by aspect ratio; 1080x1920 gives 0.5625 and a 675x1200 viewport.
		if (aspectRatio < 1f)
			camera = new OrthographicCamera(1200 * aspectRatio, 1200);
		else
			camera = new OrthographicCamera(800 * aspectRatio, 800);
		camera.update();
		camera.position.set(camera.viewportWidth / 2f,
				camera.viewportHeight / 2f, 0);

		fogShaderIsLive = false;
		// The previous build's textures and mesh are released, with a texture still waiting to fade in.
		if (queueCame)
			secondBackground.dispose();
		queueCame = false;
		backgroundIncrement = 0f;
		if (vectorOfParticles != null)
			for (ParticleTexture pt : vectorOfParticles) {
				pt.dispose();
			}
		vectorOfParticles = new Vector<ParticleTexture>();

		// Particles are rebuilt for the new viewport size with the speed and color just read.
		for (int i = 0; i < particleAmount; i++) {
			ParticleTexture particle = new ParticleTexture(particlePixMap,
					camera.viewportWidth, camera.viewportHeight);
			vectorOfParticles.add(particle);
			particle.setParticleSpeed(particleSpeed);
			particle.setColor(red, green, blue);
		}
		
		if (firstBackground != null)
			firstBackground.dispose();
		// Built from the pixmap prefsHandling loaded for the first selected image.
		firstBackground = new Texture(firstBackgroundImagePixmap);
		
		// Forced true so the call below starts the first background load, unless an earlier load is
		// still pending.
		queueCame = thread == null || !thread.isAlive();
		createNextBackgroundTexture();
		
		// The old mesh takes the fog texture with it, so the new mesh gets a fresh one.
		if (mesh != null) {
			mesh.dispose();
			fog = new Texture(fogPixMap);
		}
		// The pause threshold is given at creation and set again; the new DrawingInput2 wraps this
		// mesh and becomes the input processor so touches reach it.
		mesh = MyMesh.getMesh(fog, camera, pauseThreshold);
		mesh.setFogPause(pauseThreshold);
		mDrawingInput2 = new DrawingInput2(mesh);

	    		Gdx.input.setInputProcessor(mDrawingInput2);
		
	}

	@Override
	public void resume() {
		// Rereads preferences and applies the fog pause, speed and color to existing objects
		// without rebuilding them.
		this.nextBackgroundPosition = 0;
		prefsHandling();
		if (mesh != null) {
			mesh.setFogPause(pauseThreshold);
		}
		// only the particles created in resize exist; a larger amount takes effect on the next resize
		for (int i = 0; i < particleAmount && vectorOfParticles != null && i < vectorOfParticles.size(); i++) {
			ParticleTexture particle = vectorOfParticles.elementAt(i);
			particle.setParticleSpeed(particleSpeed);
			particle.setColor(red, green, blue);
		}

		
	}

	/**
	 * Passes the input processor's leftDown state to the mesh on each frame the fog is drawn.
	 */
	private void addAlpha() {
		mesh.addAlpha(mDrawingInput2.leftDown, 1);

	}

	/**
	 * Next position in vectorOfBackgroundIndices; advanced on the worker thread and reset whenever
	 * preferences are reread.
	 */
	private int nextBackgroundPosition;

	/**
	 * Starts a load only when queueCame is true; clearing the flag stops a further call from
	 * starting another thread until the posted texture sets it again.
	 */
	private void createNextBackgroundTexture() {
		if (!queueCame) 
			return;
		queueCame = false;
		// the next image is loaded on a worker thread, its texture is created on the GL thread
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Helper.pause(6000) runs before the image is chosen, so each background change is
				// delayed after the request.
				Helper.pause(6000);
				int i;
				// prefsHandling refills the list and resets the position under the same lock
				synchronized (vectorOfBackgroundIndices) {
					// Wraps to the start when the list is used up or has shrunk; stored "024"
					// yields fon1, fon3, fon5, then fon1 again.
					if (nextBackgroundPosition >= vectorOfBackgroundIndices.size())
						nextBackgroundPosition = 0;

					// Stored indices are zero-based while image files are numbered from 1.
					i = vectorOfBackgroundIndices.elementAt(nextBackgroundPosition) + 1;
					nextBackgroundPosition++;
				}
				// A failed load is retried once after Helper.pause(500); a second failure
				// propagates out of the thread.
				try {
					secondBackgroundImagePixmap = new Pixmap(Gdx.files
							.internal("fon" + i + ".jpg"));
				} catch (Exception e) {
					e.printStackTrace();
					Helper.pause(500);
					secondBackgroundImagePixmap = new Pixmap(Gdx.files
							.internal("fon" + i + ".jpg"));
				}
				
					// Textures need the GL context, so creation is posted to the render thread,
					// and the pixmap is released right after the texture is made from it.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// a texture still waiting to fade in is replaced, so it is released
							if (queueCame)
								secondBackground.dispose();
							secondBackground = new Texture(
									secondBackgroundImagePixmap);
							secondBackgroundImagePixmap.dispose();
							// Setting the flag makes render start the fade on the next frame.
							queueCame = true;
						}
					});
				
			}
		});
		thread.start();

	}

	/**
	 * Rereads every setting from the service's shared preferences, so
	 * LWPService.onCreateApplication must have run first.
	 */
	private void prefsHandling() {
		prefs = LWPService.getSharedPreferences();
		prefValue = prefs.getString("background images", "0");
		synchronized (vectorOfBackgroundIndices) {
			vectorOfBackgroundIndices.clear();
			this.nextBackgroundPosition = 0;
			// Each character of the stored string is one zero-based image index, in the format the
			// background images dialog writes.
			for (int j = 0; j < prefValue.length(); j++)
				vectorOfBackgroundIndices.add(Integer.valueOf(prefValue.charAt(j) + ""));
		}
		// firstElement needs at least one digit, which the dialog's "0" fallback provides. The
		// previous image's pixmap is released; the texture made from it keeps its own copy.
		firstBackgroundImagePixmap.dispose();
		// The first selected index plus one names the image, e.g. "24" loads fon3.jpg.
		firstBackgroundImagePixmap = new Pixmap(Gdx.files.internal("fon"
				+ (vectorOfBackgroundIndices.firstElement() + 1) + ".jpg"));

		prefValue = prefs.getString("Recovering speed", "0");
		// Higher settings give a smaller pause threshold, from 34 for "0" down to 6 for "4" in
		// steps of 7; any other value gives 24.
		switch (prefValue) {
		case "0":
			pauseThreshold = 34;
			break;
		case "1":
			pauseThreshold = 27;
			break;
		case "2":
			pauseThreshold = 20;
			break;
		case "3":
			pauseThreshold = 13;
			break;
		case "4":
			pauseThreshold = 6;
			break;
		default: pauseThreshold = 24;
		}
		isFogVisible = prefs.getBoolean("fog", true);

		// Higher settings give a smaller particleSpeed, from 4 for "0" to 0 for "4"; unknown
		// values also give 0.
		prefValue = prefs.getString("Particles speed", "1");
		switch (prefValue) {

		case "0":
			particleSpeed = 4;
			break;
		case "1":
			particleSpeed = 3;
			break;
		case "2":
			particleSpeed = 2;
			break;
		case "3":
			particleSpeed = 1;
			break;
		case "4":
			particleSpeed = 0;
			break;
		default:
			particleSpeed = 0;
		}
		isParticleVisible = prefs.getBoolean("particles", true);

		// Values "1" to "10" are used as written, and anything else gives 8.
		prefValue = prefs.getString("particles amount", "8");
		switch (prefValue) {
		case "1":
			particleAmount = 1;
			break;
		case "2":
			particleAmount = 2;
			break;
		case "3":
			particleAmount = 3;
			break;
		case "4":
			particleAmount = 4;
			break;
		case "5":
			particleAmount = 5;
			break;
		case "6":
			particleAmount = 6;
			break;
		case "7":
			particleAmount = 7;
			break;
		case "8":
			particleAmount = 8;
			break;
		case "9":
			particleAmount = 9;
			break;
		case "10":
			particleAmount = 10;
			break;
		default:
			particleAmount = 8;

		}

		prefValue = prefs.getString("particles colors", "0");
		// "0" gives white, "1" bluish, "2" reddish and "3" yellowish; any other value falls back
		// to white.
		switch (prefValue) {
		case "0":
			red = 1f;
			green = 1f;
			blue = 1f;
			break;
		case "1":
			red = .3f;
			green = .3f;
			blue = 1f;
			break;
		case "2":
			red = 1f;
			green = .3f;
			blue = .3f;
			break;
		case "3":
			red = 1f;
			green = 1f;
			blue = .3f;
			break;
		default:
			red = 1f;
			green = 1f;
			blue = 1f;

		}
	}

}
