/*
 * Plays the game started through Game.main on a background thread, then checks what the game shows
 * and what state it holds. start() finds the game's canvas among the open frames. Keys reach the
 * canvas through dispatch on the event thread, and private fields such as currentEntity, entities
 * and gameRunning are read or written by reflection. Each test starts its own game, and stop()
 * ends it afterwards. Positions are checked against 30-pixel cells whose origin is pixel (250,
 * 30), so column 5, row 0 sits at (400, 30).
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * Plays each job of the game through the real game as Game.main starts it, on a display
 * (Xvfb here). Keys are dispatched to the game's canvas, and its private state is read by
 * reflection.
 */
public class GameTest {
	private Thread mainThread;
	private JFrame frame;
	/**
	 * Set by start(). It stays null if no game appeared, and then stop() skips the shutdown.
	 */
	private Game game;

	/** Start the game as a player does, and wait for its canvas and the block at the spawn cell */
	private void start() throws Exception {
		mainThread = new Thread(() -> Game.main(new String[0]));
		// A daemon thread cannot keep the test JVM alive if the game loop never returns.
		mainThread.setDaemon(true);
		mainThread.start();
		waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				// The first content component of a displayable frame is taken as the Game canvas,
				// and the cast fails if it is anything else.
				if (f.isDisplayable() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0) {
					frame = (JFrame) f;
					game = (Game) frame.getContentPane().getComponent(0);
				}
			}
			// Waiting for currentEntity as well means the first block exists before any test reads
			// it.
			return game != null && get(game, "currentEntity") != null;
		}, 10000);
	}

	/** Stop the game loop and close the window, so the next test starts on its own game */
	@After
	public void stop() throws Exception {
		if (game != null) {
			set(game, "gameRunning", false);
			// The join is bounded to 5 seconds, and the dispose runs on the event thread.
			mainThread.join(5000);
			EventQueue.invokeAndWait(() -> frame.dispose());
		}
	}

	@Test
	public void startShowsFieldPanelAndPromptWithBlockAtSpawn() throws Exception {
		start();
		Robot robot = new Robot();
		Point at = game.getLocationOnScreen();
		waitFor(() -> {
			// The capture starts at the canvas's screen origin, so the coordinates below are
			// canvas pixels.
			BufferedImage shot = robot.createScreenCapture(new Rectangle(at.x, at.y, 800, 600));
			boolean prompt = false;
			// The prompt counts as shown if any pixel from x 360 to 439 on row 295 is white.
			for (int x = 360; x < 440; x++) {
				prompt |= shot.getRGB(x, 295) == Color.white.getRGB();
			}
			// (415, 45) lies inside cell column 5, row 0, which spans x 400 to 429 and y 30 to 59.
			// Its colour must differ from the field at (300, 300).
			return prompt && shot.getRGB(12, 385) == Color.white.getRGB()
				&& shot.getRGB(300, 300) != Color.black.getRGB() && shot.getRGB(415, 45) != shot.getRGB(300, 300);
		}, 5000);
		assertTrue((Boolean) get(game, "waitingForKeyPress"));
		assertBlockAt(current(), 5, 0);
	}

	@Test
	public void typedKeyStartsPlayAndBlockDropsOneRowPer200ms() throws Exception {
		start();
		type('a');
		assertFalse((Boolean) get(game, "waitingForKeyPress"));
		Entity block = current();
		assertEquals(5, block.getcol());
		Thread.sleep(100);
		int row = block.getrow();
		// Over 1000 ms at one row per 200 ms, the block drops about 5 rows. The range 3 to 6
		// allows for timing jitter.
		Thread.sleep(1000);
		int dropped = block.getrow() - row;
		assertTrue("dropped " + dropped, dropped >= 3 && dropped <= 6);
	}

	@Test
	public void steerStopsAtWallsAndLandedBlocksAndNotWithBothKeys() throws Exception {
		start();
		type('a');
		Entity block = current();
		set(block, Entity.class, "lastVerticalMoveTime", Long.MAX_VALUE);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
		Thread.sleep(400);
		// With both keys held, the column must stay at 5.
		assertEquals(5, block.getcol());
		// Left stays held, so the block runs to column 0. The sleep then checks that it stays at
		// the wall.
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
		waitFor(() -> block.getcol() == 0, 2000);
		Thread.sleep(300);
		assertBlockAt(block, 0, block.getrow());
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT);
		// A landed cell at column 1 on the block's row must stop the move to the right.
		game.getLandTetrisBlocks()[block.getrow()][1] = true;
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
		Thread.sleep(300);
		assertEquals(0, block.getcol());
		game.getLandTetrisBlocks()[block.getrow()][1] = false;
		// Once the cell is cleared, the held right key carries the block to column 9.
		waitFor(() -> block.getcol() == 9, 2000);
		Thread.sleep(300);
		assertBlockAt(block, 9, block.getrow());
	}

	@Test
	public void blockLandsOnFloorThenOnLandedBlock() throws Exception {
		start();
		type('a');
		Entity first = current();
		// A landing shows up as a change of currentEntity. The first block ends on row 17, the
		// floor.
		waitFor(() -> current() != first, 6000);
		assertBlockAt(first, 5, 17);
		assertTrue(game.getLandTetrisBlocks()[17][5]);
		Entity second = current();
		// The new block may already have dropped one row before this check.
		assertTrue(second.getcol() == 5 && second.getrow() <= 1);
		waitFor(() -> current() != second, 6000);
		assertBlockAt(second, 5, 16);
		assertTrue(game.getLandTetrisBlocks()[16][5]);
		assertBlockAt(first, 5, 17);
	}

	@Test
	public void fullRowIsClearedAndBlockAboveDropsOneRow() throws Exception {
		start();
		type('a');
		// This is the game's own list, so the additions made in place() are seen by the game.
		ArrayList entities = (ArrayList) get(game, "entities");
		for (int col = 0; col < 10; col++) {
			// Column 5 is left open, so the falling block completes row 17.
			if (col != 5) {
				place(col, 17);
			}
		}
		Entity above = place(0, 16);
		Entity falling = current();
		waitFor(() -> current() != falling, 6000);
		Thread.sleep(100);
		boolean[][] field = game.getLandTetrisBlocks();
		for (int col = 0; col < 10; col++) {
			assertEquals("column " + col, col == 0, field[17][col]);
		}
		assertFalse(field[16][0]);
		assertBlockAt(above, 0, 17);
		// After the clear, only the shifted block and one other entity remain.
		assertEquals(2, entities.size());
		assertTrue(entities.contains(above));
	}

	@Test
	public void deathShowsMessageAndTwoKeysStartAnEmptyField() throws Exception {
		start();
		type('a');
		// The stack runs from row 1 to the floor in column 5, right under the spawn cell.
		for (int row = 1; row < 18; row++) {
			game.getLandTetrisBlocks()[row][5] = true;
		}
		waitFor(() -> "You DEAD!!! Try again?".equals(get(game, "message")), 3000);
		assertTrue((Boolean) get(game, "waitingForKeyPress"));
		// the loop clears the current block's horizontal movement on each pass
		Entity spawned = current();
		spawned.setHorizontalMovement(1);
		// The movement reads 0 again only after the loop has made a pass since the death.
		waitFor(() -> spawned.getHorizontalMovement() == 0, 2000);
		type('a');
		// The first key leaves the game waiting, and the second starts play.
		assertTrue((Boolean) get(game, "waitingForKeyPress"));
		type('a');
		assertFalse((Boolean) get(game, "waitingForKeyPress"));
		Entity block = current();
		waitFor(() -> block.getrow() == 17, 6000);
		boolean[][] field = game.getLandTetrisBlocks();
		for (int row = 0; row < 17; row++) {
			assertFalse("row " + row, field[row][5]);
		}
	}

	@Test
	public void escapeEndsTheProgramWithStatusZero() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// This runs in a separate JVM with the same classpath, because ending the program ends its
		// whole process.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Game").inheritIO().start();
		try {
			Robot robot = new Robot();
			robot.mouseMove(400, 300);
			// The loop makes at most 60 rounds of 500 ms, about 30 seconds, before giving up.
			for (int i = 0; i < 60 && process.isAlive(); i++) {
				Thread.sleep(500);
				// with no window manager, a click gives the window the keyboard focus if it lacks it
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				robot.keyPress(KeyEvent.VK_ESCAPE);
				robot.keyRelease(KeyEvent.VK_ESCAPE);
			}
			assertTrue(process.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		} finally {
			// a game left running holds the build's output open, and the build would never end
			process.destroyForcibly();
		}
	}

	private Entity current() {
		return (Entity) get(game, "currentEntity");
	}

	/** A landed block at a cell, in the entity list and the field, as a landing leaves it */
	private Entity place(int col, int row) {
		// The pixel position uses the same formula as assertBlockAt. For example, column 3, row 17
		// gives (340, 540).
		Entity block = new BlockEntity(game, "sprites/red.jpg", col, row, 250 + 30 * col, 30 + 30 * row);
		((ArrayList) get(game, "entities")).add(block);
		game.getLandTetrisBlocks()[row][col] = true;
		return block;
	}

	private static void assertBlockAt(Entity block, int col, int row) {
		assertEquals(col, block.getcol());
		assertEquals(row, block.getrow());
		assertEquals(250 + 30 * col, block.getx());
		assertEquals(30 + 30 * row, block.gety());
	}

	private void type(char c) throws Exception {
		// Typed events carry the character with VK_UNDEFINED. Press and release events carry a key
		// code with CHAR_UNDEFINED.
		dispatch(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
	}

	private void key(int id, int code) throws Exception {
		dispatch(id, code, KeyEvent.CHAR_UNDEFINED);
	}

	private void dispatch(int id, int code, char c) throws Exception {
		// invokeAndWait returns only after the game's handler has run, so the test reads the state
		// the key left.
		EventQueue.invokeAndWait(() -> game.dispatchEvent(new KeyEvent(game, id, System.currentTimeMillis(), 0, code, c)));
	}

	private static void waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each sleep, so one met at once never waits.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static Object get(Object target, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not on its
			// superclasses.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			// Wrapping the error lets the lambdas passed to waitFor call get() without checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		set(target, target.getClass(), name, value);
	}

	private static void set(Object target, Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
