import static org.junit.Assert.*;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.*;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Starts FW as MicroEmulator does, headless; the exit test runs last, as it ends the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FWTest {

	static Thread game;
	static DisplayAccess da;

	@BeforeClass public static void start() throws Exception {
		Thread t = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "FW"}));
		t.setDaemon(true);
		t.start();
		until(() -> FW.level > 0);
		game = Thread.getAllStackTraces().keySet().stream().filter(g -> Arrays.toString(g.getStackTrace()).contains("FW.run(")).findFirst().get();
		da = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void until(BooleanSupplier c) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !c.getAsBoolean(); Thread.sleep(1)) assertTrue(System.currentTimeMillis() < end);
	}

	// the game stands in M._delay, which it leaves only once bPaused is cleared
	static boolean held() { return Arrays.toString(game.getStackTrace()).contains("M._delay("); }

	// holds the game, with level far from a multiple of 2560, lives to spare and every block far above the screen
	static void clear() throws Exception {
		FW.bPaused = true;
		until(FWTest::held);
		FW.level = 1; FW.lives = Integer.MAX_VALUE;
		Arrays.fill(FW.y, -10000);
	}

	// lets the game run at least one frame, then holds it; returns the frames run
	static int step() throws Exception {
		int l = FW.level;
		FW.bPaused = false;
		until(() -> FW.level > l);
		FW.bPaused = true;
		until(FWTest::held);
		return FW.level - l;
	}

	static void key(int k, boolean down) throws Exception {
		if (down) da.keyPressed(k); else da.keyReleased(k);
		until(() -> M._getKeyPressed() == (down ? k : 0));
	}

	@Test public void blocksFallOnePixelFasterEachAsLevelCountsFrames() throws Exception {
		clear();
		assertEquals(-10000 + 3 * step(), FW.y[2]);
	}

	// block 20 falls 21 pixels, from just above the old 17-pixel band to below it; the last life lost ends the loop,
	// and the long sleep holds the game in M._delay before the loop checks it
	@Test public void caughtBlockScoresOnePlusIAndMissedBlockCostsALife() throws Exception {
		clear();
		FW.blocks = 21; FW.xp = 0; FW.x[2] = FW.x[20] = 0; FW.y[2] = FW.yp - 12; FW.y[20] = FW.yp - 14; FW.y[1] = FW.h;
		FW.lives = 1; FW.sleep = 2000;
		int p = FW.points;
		step();
		assertEquals(p + 3 + 21, FW.points);
		assertEquals(0, FW.lives);
		assertEquals(0, FW.loop);
		assertTrue(FW.y[2] < 0 && FW.y[20] < 0 && FW.y[1] < 0);
		FW.loop = 1; FW.sleep = 10;
	}

	@Test public void levelMultipleOf2560AddsABlockUpTo32() throws Exception {
		clear();
		FW.level = 2559; FW.blocks = 5;
		step();
		assertEquals(6, FW.blocks);
		FW.level = 2 * 2560 - 1; FW.blocks = 32;
		step();
		assertEquals(32, FW.blocks);
	}

	@Test public void pacingBringsSleepTowards42Fps() throws Exception {
		clear();
		FW.sleep = 200; FW.bPaused = false;
		until(() -> FW.sleep < 200);
		clear();
		FW.sleep = 0; FW.bPaused = false;
		until(() -> FW.sleep > 0);
	}

	@Test public void paddleMovesBlocksHalfAFrameWhileHeldAndWraps() throws Exception {
		clear();
		FW.blocks = 6; FW.xp = 0;
		key(-4, true);
		assertEquals(3 * step(), FW.xp);
		key(-4, false);
		int x = FW.xp;
		step();
		assertEquals(x, FW.xp);
		key('4', true);
		assertEquals(x - 3 * step(), FW.xp);
		key('4', false);
		FW.xp = FW.w;
		key('6', true);
		assertEquals(3 * (step() - 1), FW.xp);
		key('6', false);
	}

	@Test public void pausingHoldsTheGameUntilResumed() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		until(FWTest::held);
		int l = FW.level;
		Thread.sleep(300);
		assertEquals(l, FW.level);
		MIDletBridge.getMIDletAccess().startApp();
		until(() -> FW.level > l);
	}

	@Test public void theExitCommandEndsTheGame() throws Exception {
		FW.bPaused = false;
		da.commandAction(((CommandUI) da.getCurrentUI().getCommandsUI().get(0)).getCommand(), da.getCurrent());
		until(() -> !game.isAlive() && MIDletBridge.getCurrentMIDlet() != FW.FW);
	}
}
