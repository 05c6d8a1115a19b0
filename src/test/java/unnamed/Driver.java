package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/** Test helper: starts the MIDlet on the headless device and drives its frames and keys. */
final class Driver {
	static GameApp app;

	/** The game as the player starts it: the MIDlet's init, then its first frames. */
	static void start() throws Exception {
		Emulator.start();
		if (app == null) {
			app = new GameApp();
			// startApp without its frame thread: the tests run the frames themselves.
			Application.running = true;
			Method init = GameApp.class.getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(app);
		}
		frames(5);
	}

	/** Runs n frames of 40 ms, as the Application loop does, and paints the last. */
	static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Application.frameMillis = 40;
			Application.frameTime = (40 << 16) / 1000;
			Application.canvas.updateFrame();
			Thread.sleep(40);
		}
		paint();
	}

	/**
	 * Paints on the display's event thread, as the loop's repaints are: after the show and hide
	 * events that setCanvas queued, which load and release the screen's images.
	 */
	static void paint() throws Exception {
		final CameraBase canvas = Application.canvas;
		final RuntimeException[] failure = new RuntimeException[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(Application.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					canvas.paint(Image.createImage(240, 320).getGraphics());
				} catch (RuntimeException e) {
					failure[0] = e;
				} finally {
					done.countDown();
				}
			}
		});
		done.await();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** Presses and releases a MIDP key code, then lets the transitions run. */
	static void key(int code) throws Exception {
		// The game screen takes keys once its fade is over, as a player waits for it.
		for (int i = 0; i < 30 && Application.canvas instanceof PoolGame && PoolGame.animate != 0; i++) {
			frames(1);
		}
		Application.canvas.keyPressed(code);
		frames(1);
		Application.canvas.keyReleased(code);
		frames(2);
		for (int i = 0; i < 100 && BaseScreen.transitionState != 1; i++) {
			frames(1);
		}
	}
}
