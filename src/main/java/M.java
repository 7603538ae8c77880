/*
 * Static helpers over one GameCanvas and its Graphics let FW draw, flush, read the last key, draw
 * random numbers, read milliseconds and sleep. The constructor must run first, since it sets
 * display and gr. The helpers reach the canvas through FW.GC. Key events write the shared volatile
 * key, and the Exit command sets FW.loop to 0.
 */
import java.util.Random;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.GameCanvas;

// The game's canvas: FW draws, reads keys, time and chance, and waits through these statics.
public class M extends GameCanvas implements CommandListener {

	public static Display display;
	public static Graphics gr;
	public static Random rnd = new Random();
	/**
	 * The event thread writes this and the game loop reads it, so volatile keeps reads current;
	 * releasing any key resets it to 0.
	 */
	public static volatile int key;

	public M(Display d) {
		// With false, keyPressed and keyReleased still get every key.
		super(false);
		display = d;
		gr = getGraphics();
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s) { FW.loop = 0; }
	protected void keyPressed(int k) { key = k; }
	protected void keyReleased(int k) { key = 0; }

	public static void _showCanvas() { display.setCurrent(FW.GC); }
	public static int _getWidth() { return FW.GC.getWidth(); }
	public static int _getHeight() { return FW.GC.getHeight(); }
	public static void _setColor(int r, int g, int b) { gr.setColor(r, g, b); }
	public static void _fillRect(int x, int y, int w, int h) { gr.fillRect(x, y, w, h); }
	public static void _drawText(String s, int x, int y) { gr.drawString(s, x, y, Graphics.TOP | Graphics.LEFT); }
	public static void _repaint() { FW.GC.flushGraphics(); }
	public static int _getKeyPressed() { return key; }
	/**
	 * n must be positive, or nextInt throws.
	 */
	public static int _random(int n) { return rnd.nextInt(n); }
	/**
	 * The cast wraps, so only int differences of nearby readings make sense.
	 */
	public static int _getRelativeTimeMs() { return (int) System.currentTimeMillis(); }

	// while the host has the MIDlet paused, go on sleeping until startApp clears FW.bPaused
	public static void _delay(int ms) {
		try { Thread.sleep(ms); while (FW.bPaused) Thread.sleep(20); } catch (InterruptedException e) {}
	}
}
