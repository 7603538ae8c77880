/*
 * Runs a falling-block catching game as a MIDlet whose game loop runs on its own thread, with all
 * game state held in static fields. The first startApp call shows the canvas through M and starts
 * that thread. run sets up the state, then loops once per frame: it moves the paddle from the key
 * code, moves and scores each active block, adjusts the frame delay, and draws through M. When
 * lives run out, the loop ends and exitApp closes the MIDlet through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements Runnable {

	private Display display = Display.getDisplay(this);
	public static FW FW;
	public static M GC;
	public static boolean bPaused = false;
	public static boolean bFirst = true;

	public static int
	loop, sleep, sl, blocks, level, lastrecord,
	xp, yp, xp2, rp, gp, bp,
	key, lives, points, fp,
	fps, ms, mls,
	i, a, w, h;
	public static int[] r, g, b, x, y;

		public FW() {
			GC = new M(display);
			FW = this;
		}

    public void startApp() {
        // The thread is started only on the first start, so resuming after a pause does not start
        // a second loop.
        if (bFirst) {
			M._showCanvas();
			(new Thread(this)).start();
			bFirst = false;
		}
        bPaused = false;
    }

    public void pauseApp() {
        bPaused = true;
    }

    public void destroyApp(boolean unconditional) {
		display = null;
		System.gc();
		notifyDestroyed();
    }

    public static void exitApp() {
        FW.destroyApp(true);
    }	

    public void run() {
		g = new int[32];
		b = new int[32];
		r = new int[32];
		y = new int[32];
		x = new int[32];
		sleep = 10;
		level = 0;
		points = 0;
		lives = 3;
		loop = 1;
		blocks = 3;
		ms = M._getRelativeTimeMs();
		fp = 0;
		fps = 0;
		h = M._getHeight();
		w = M._getWidth();
		xp = 0;
		yp = h - 32;		
		rp = M._random(206) + 50;
		gp = M._random(206) + 50;
		bp = M._random(206) + 50;
		
		// Colours are drawn from 50 to 255, so the six shades darkened by up to 50 stay at zero or
		// above. Blocks start between -2h and -h, above the screen, so they enter the screen
		// gradually.
		for(i = 0; i <= 31; i++) {
		r[i] = M._random(206) + 50;
		g[i] = M._random(206) + 50;
		b[i] = M._random(206) + 50;
		x[i] = M._random(w - 24);
		y[i] = M._random(h) - (h * 2);
		}
		
		do {
		level++;
				
		// One more block becomes active every 2560 frames, up to the 32 array slots. The paddle's
		// step is blocks / 2, which is 1 pixel at 3 blocks and 2 pixels at 4.
		if (level % 2560 == 0) blocks++;
		if (blocks > 32) blocks = 32;
		
		key = M._getKeyPressed();
		if (key == -4 | key == '6') xp += blocks / 2;
		if (key == -3 | key == '4') xp -= blocks / 2;
		
		// Once the paddle is a full third of the width off the left edge, it jumps to w - w/3.
		if (xp > w) xp = 0;
		if (xp < -w / 3) xp = w - w / 3;

		// second copy of the paddle so it wraps around the screen edge
		if (xp > 0) xp2 = xp - w;
		if (xp < 1) xp2 = xp + w;	

		// Six overlapping rectangles, each shifted by one pixel and darker by 10, draw a bevelled
		// paddle.
		for(i = 0; i <= 5; i++) {
		M._setColor(rp - i * 10, gp - i * 10, bp - i * 10);
		M._fillRect(xp + i, yp + i, w / 3, 16);
		M._fillRect(xp2 + i, yp + i, w / 3, 16);
		}
		
		for(i = 0; i <= blocks - 1; i++) {
		// Block i falls i + 1 pixels per frame and scores 1 + i, so faster blocks are worth more;
		// its catch band reaches i pixels lower, so that it can't fall past the paddle in one frame.
		y[i] = y[i] + i + 1;
		
		if (y[i] + 14 > yp & 
		(y[i] + 16) < (yp + 20 + i) & 
		(x[i] + 16) > xp &
		x[i] < xp + w / 3) {
		points += 1 + i;
		x[i] = M._random(w - 24);
		y[i] = M._random(64) - 128;
		}
	
		if (y[i] + 14 > yp & 
		(y[i] + 16) < (yp + 20 + i) & 
		(x[i] + 16) > xp2 &
		x[i] < xp2 + w / 3) {
		points += 1 + i;
		x[i] = M._random(w - 24);
		y[i] = M._random(64) - 128;
		}
		
		// A block that falls past the bottom costs a life and respawns. When lives reach zero, the
		// loop ends after this frame.
		if (y[i] > h) {
		lives--;
		if (lives < 1) loop = 0;
		x[i] = M._random(w - 24);
		y[i] = M._random(64) - 128;
		}
		
		for(a = 0; a <= 5; a++) {
		M._setColor(r[i] - a * 10, g[i] - a * 10, b[i] - a * 10);
		M._fillRect(x[i] + a, y[i] + a, 16, 16);
		}
		
		}
		
		mls = M._getRelativeTimeMs();

		// count frames per second; sl marks the frame where a second has passed
		if (mls - ms < 1000) {
			sl = 0; fp++;
		}
		if (mls - ms >= 1000) {
			sl = 1;
			fps = fp;
			ms = M._getRelativeTimeMs();
			fp = 0;
		}
		
		// Once per second, the delay moves 1 ms toward 42 fps. At exactly 42 fps, the delay stays
		// the same.
		if (sl == 1 & fps > 42) sleep++;
		if (sl == 1 & fps < 42) sleep--;
		if (sleep < 0) sleep = 0;
		
		M._setColor(200, 0, 0);
		M._drawText("points:" + points, 0, 0);
		M._drawText("keycode: " + key, 0, 25);
		M._drawText("lives: " + lives, 0, 50);
		M._repaint();

		// The screen is cleared after the repaint, so the next frame draws on black.
		M._setColor(0, 0, 0);
		M._fillRect(0, 0, w, h);

		M._delay(sleep);
		} while (loop != 0);
		exitApp(); 
	}
}
