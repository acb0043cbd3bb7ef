import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The main hook of our game. This class with both act as a manager
 * for the display and central mediator for the game logic. 
 * 
 * Display management will consist of initialising and setting up the graphics
 * mode, and rendering the game's frame.
 * 
 * As a mediator it will be informed when different events within our game
 * take place (i.e. a block has landed, an entity has moved) and will take
 * appropriate game actions.
 */
public class Game extends Canvas  {	
	/**
	 * These statics are not the frame built in the constructor, which uses a local variable.
	 */
	static JPanel panel;
	static JFrame frame;
	/** The stragey that allows us to use accelerate page flipping */
	private BufferStrategy strategy;
	
	/** True if the left cursor key is currently pressed */
	private boolean leftPressed = false;
	/** True if the right cursor key is currently pressed */
	private boolean rightPressed = false;
	/** True if we are firing */
	private boolean firePressed = false;
	/** True if we are holding up game play until a key has been pressed */
	private boolean waitingForKeyPress = true;
	/** True if we're game is currently running */
	private boolean gameRunning = true;
	/** The list of all the entities that exist in our game */
	private ArrayList entities = new ArrayList();
	/** The list of entities that need to be removed from the game this loop */
	private ArrayList removeEntities = new ArrayList();
	/** The most recently spawned block */
	private Entity block;
	private Entity currentEntity;
	private double moveSpeed = 300;
	/** The time at which last fired a shot */
	private long lastFire = 0;
	/** The interval between our players shot (ms) */
	private long firingInterval = 500;
	private int alienCount;
	
	/** The message to display which waiting for a key press */
	private String message = "";
	/**
	 * Text mirror of landTetrisBlocks ("T" or "F"), rebuilt every frame for the left panel.
	 */
	private String trueorfalse[][] = new String[18][10];
	
	/** The index of the current block in the entity list */
	private int index;
	
	/** True if game logic needs to be applied this loop, normally as a result of a game event */
	private boolean logicRequiredThisLoop = false;
	/**
	 * Indexed [row][col], 18 by 10. true marks a landed block. BlockEntity reads this same array
	 * through getLandTetrisBlocks.
	 */
	private boolean [][] landTetrisBlocks = new boolean[18][10];
	static final int WINDOW_WIDTH = 800;
	static final int WINDOW_HEIGHT = 600;
	static Image picTetris, picInstructions, picStartGame, picExitGame, picPlayGame;
	
	
	/**
	 * Screen stage constants held in gameStage.
	 */
	static final int WELCOME_SCREEN = 0;
	static final int MENU = 1;
	static final int INSTRUCTIONS = 2;
	static final int PLAY = 3;
	static final int END_GAME = 4;
	static int gameStage = WELCOME_SCREEN; // current state
	private int pic;
	/**
	 * Construct our game and set it running.
	 */
	public Game() {
		// create a frame to contain our game
		JFrame frame = new JFrame("Tetris");

		// get hold the content of the frame and set up the resolution of the game
		JPanel bgPlayGame = (JPanel) frame.getContentPane();
		bgPlayGame.setPreferredSize(new Dimension(WINDOW_WIDTH,WINDOW_HEIGHT));
		bgPlayGame.setLayout(null);
		
		// setup our canvas size and put it into the content of the frame
		setBounds(0,0,WINDOW_WIDTH,WINDOW_HEIGHT);
		// With the null layout above, the canvas keeps the bounds set by setBounds.
		bgPlayGame.add(this);

		// Tell AWT not to bother repainting our canvas since we're
		// going to do that our self in accelerated mode
		setIgnoreRepaint(true);

		// finally make the window visible 
		frame.pack();
		frame.setResizable(false);
		frame.setVisible(true);
	
		// add a listener to respond to the user closing the window. If they
		// do we'd like to exit the game
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		// add a key input system (defined below) to our canvas
		// so we can respond to key pressed
		addKeyListener(new KeyInputHandler());
		
		// request the focus so key events come to us
		requestFocus();

		// create the buffering strategy which will allow AWT
		// to manage our accelerated graphics
		createBufferStrategy(2);
		// A buffer strategy can only be created once the canvas is displayable, hence after the
		// frame is packed and shown.
		strategy = getBufferStrategy();
		
		// initialise the entities in our game so there's something
		// to see at startup
		
		addEntities();
		// gameLoop runs while gameRunning is true, so the constructor does not return during play.
		gameLoop();
	}

	/**
	 * Spawn a new block of a random colour, add it to the list of
	 * entities and make it the current block.
	 */
	public void addEntities() {
		// Math.random() is in [0, 1), so this gives 1 to 7 with equal chance, and one branch below
		// always assigns block.
		int color = (int) ((Math.random() * 7) + 1);
		
		if(color == 1) {
			 // Spawn cell (5, 0) at pixel (400, 30), matching 5 * 30 + 250 and 0 * 30 + 30.
			 block = new BlockEntity(this,"sprites/green.jpg",5,0,400,30);
		}
	    else if(color == 2) {
			block = new BlockEntity(this,"sprites/blue.jpg",5,0,400,30);
		}
		else if(color == 3) {
			block = new BlockEntity(this,"sprites/aqua.jpg",5,0,400,30);
		}
		else if(color == 4) {
			block = new BlockEntity(this,"sprites/orange.jpg",5,0,400,30);
		}
		else if(color == 5) {
			block = new BlockEntity(this,"sprites/yellow.jpg",5,0,400,30);
		}
		else if(color == 6) {
			block = new BlockEntity(this,"sprites/purple.jpg",5,0,400,30);
		}
		else if(color == 7) {
			block = new BlockEntity(this,"sprites/red.jpg",5,0,400,30);
		}
	
			entities.add(block);
			// The list also holds every landed block. Only the one just added becomes
			// currentEntity.
			index = entities.indexOf(block);
			currentEntity = (Entity) entities.get(index);
			// A new block drops its first row on the first move() call.
			currentEntity.resetVerticalMoveTime();
	}

	/**
	 * Marks the current block's cell. If that row now holds 10 blocks, its blocks are queued for
	 * removal and every block above moves down one row. Only the landing row is checked.
	 */
	public void addLandedEntity() {
		int length = 0;
		landTetrisBlocks[currentEntity.getrow()][currentEntity.getcol()] = true;
		
		for(int i = 0; i < 10; i++) {
			if(landTetrisBlocks[currentEntity.getrow()][i]) {
				length++;
			}
		}
		// a full row is cleared and the blocks above it drop one row
		if(length == 10) {
			
			for(int i = 0; i < entities.size(); i++) {
				Entity z = (Entity) entities.get(i);
				if(currentEntity.getrow() == z.getrow()) {
					landTetrisBlocks[z.getrow()][z.getcol()] = false;
					// Removal is deferred to the game loop, so the indices of this loop stay
					// valid. The current block itself is in this row and is queued too.
					removeEntity(z);
				}
				// A smaller row index means the block is above the cleared row.
				if(currentEntity.getrow() > z.getrow()) {
					landTetrisBlocks[z.getrow()][z.getcol()] = false;
					z.changerow();
					landTetrisBlocks[z.getrow()][z.getcol()] = true;
				}
			}
		}
	}

	public String row = "";
	public String column = "";
	public String x = "";
	public String y = "";
	/**
	 * Text copies of the current block's position for the debug readout.
	 */
	public void getValues() {
		row = "" + currentEntity.getrow();
		column = "" + currentEntity.getcol();
		x = "" + currentEntity.getx();
		y = "" + currentEntity.gety();
		
	}
	
	/**
	 * Notification from a game entity that the logic of the game
	 * should be run at the next opportunity (normally as a result of some
	 * game event)
	 */
	public void updateLogic() {
		logicRequiredThisLoop = true;
	}

	
	public boolean[][] getLandTetrisBlocks() {
		return landTetrisBlocks;
	}

	/**
	 * true when the cell to the left is free. The caller must ensure col >= 1.
	 */
	public boolean checkBlocksLeft(int row, int col) {
		if(landTetrisBlocks[row][col - 1]) {
			return false;
		}
		return true;
	}
	/**
	 * true when the cell to the right is free. The caller must ensure col <= 8.
	 */
	public boolean checkBlocksRight(int row, int col) {
		if(landTetrisBlocks[row][col + 1]) {
			return false; // block right of you
		}
		return true;
	}

	/**
	 * Remove an entity from the game. The entity removed will
	 * no longer move or be drawn.
	 * 
	 * @param entity The entity that should be removed
	 */
	public void removeEntity(Entity entity) {
		// Queued only. The entity is removed after collision checks in the next pass of the game
		// loop.
		removeEntities.add(entity);
	}
	
	/**
	 * Notification that the player has died. 
	 */
	public void notifyDeath() {
		message = "You DEAD!!! Try again?";
		// Stops block movement and arrow input until a key is typed.
		waitingForKeyPress = true;
	}
	
	/**
	 * Notification that the player has won.
	 */
	public void notifyWin() {
		message = "You kicked some ALIEN BUTT!!! You win!";
		waitingForKeyPress = true;

	}
	
	public void notifyAlienKilled() {

	}
	
	/**
	 * The main game loop. This loop is running during all game
	 * play as is responsible for the following activities:
	 * <p>
	 * - Working out the speed of the game loop to update moves
	 * - Moving the game entities
	 * - Drawing the screen contents (entities, text)
	 * - Updating game events
	 * - Checking Input
	 * <p>
	 */
	public void gameLoop() {
		long lastLoopTime = System.currentTimeMillis();
		
		int loopCount = 0;
		// keep loop running until game ends
		
		while (gameRunning) {
			// A pass holds the entity list, so the key handler never starts a new game in the middle
			// of one.
			synchronized (entities) {
			// work out how long its been since the last update, this
			// will be used to calculate how far the entities should
			// move this loop
			long delta = System.currentTimeMillis() - lastLoopTime;
			lastLoopTime = System.currentTimeMillis();

			// Get hold of a graphics context for the accelerated 
			// surface and blank it out
			Graphics2D g = (Graphics2D) strategy.getDrawGraphics();
			
			g.setColor(Color.black);
			g.fillRect(0,0,WINDOW_WIDTH,WINDOW_HEIGHT);
	
			// The playfield image's left edge at 250 lines up with column 0.
			g.drawImage(picPlayGame, 250 , 29, this);
			g.setColor(Color.white);
			g.fillRect(10, 470, 200, 100);
			g.fillRect(10, 30, 200, 360);
		for(int i = 0; i <= 17; i++) {
			for(int j2 = 0; j2 <= 9; j2++) {
				if(landTetrisBlocks[i][j2])
					trueorfalse[i][j2]= "T";
				
				else
					trueorfalse[i][j2] = "F";
			}
		}
		
			for(int r = 0; r <= 17; r++) {
				for(int c = 0; c <= 9; c++) {
					// Cell (r, c) is drawn at (20 + c * 20, 40 + r * 20). Row 17 lands at y 380,
					// inside the white panel spanning y 30 to 390.
					int textY = 40 + (r * 20);
					int textX = 0 + 20 + (c*20);
					g.setColor(Color.black);
	
					if(trueorfalse[r][c] != null) {
						g.drawString(trueorfalse[r][c], textX, textY);
					}
				}
			}
			g.setColor(Color.white);
			// update the position of the current block
			if (!waitingForKeyPress) {
				// Only the current block is moved. Landed blocks stay where they were placed.
				currentEntity.move(delta);
			}

			// draw all entities
			for(int i = 0; i < entities.size(); i++) {
				Entity entity = (Entity) entities.get(i);
				entity.draw(g);
				
			}
			
			
			// brute force collison detection, this needs to be improved,
			// it will take n*n checks to quite for collisions between
			// entities (but for now it'll do)
			for (int p=0;p<entities.size();p++) {
				for (int s=0;s<entities.size();s++) {
					Entity me = (Entity) entities.get(p);
					Entity him = (Entity) entities.get(s);
					
					if (me.collidesWith(him)) {
						me.collidedWith(him);
						him.collidedWith(me);
					}
				}
			}
			
			
			// remove any entity that has been marked for clear up
			entities.removeAll(removeEntities);
			removeEntities.clear();

			// run logic if required
			if (logicRequiredThisLoop) {
				for (int i=0;i<entities.size();i++) {
					Entity entity = (Entity) entities.get(i);
					entity.doLogic();
				}
				
				logicRequiredThisLoop = false;
			}
		
		g.setColor(Color.black);
		loopCount++;

		
		g.drawString("Game Loop has run " + loopCount + " times", 20, 560);
		
		g.drawString("current row is " + row, 20, 480);
		g.drawString("current column is " + column, 20, 500);
		g.drawString("current x value is " + x, 20, 520);
		g.drawString("current y value is " + y, 20, 540);

			// if we're waiting for an "any key" press then draw the 
			// current message 
			if (waitingForKeyPress) {
				g.setColor(Color.white);
				g.drawString(message,(WINDOW_WIDTH-g.getFontMetrics().stringWidth(message))/2,250);
				g.drawString("Press any key",(WINDOW_WIDTH-g.getFontMetrics().stringWidth("Press any key"))/2,300);
			}
			
			// finally, we've completed drawing so clear up the graphics
			// and flip the buffer over
			g.dispose();
			strategy.show();

			// resolve the movement of the block. First assume the block 
			// isn't moving. If either cursor key is pressed then
			// update the movement appropraitely
			currentEntity.setHorizontalMovement(0);
			
			
			
			// Pressing left and right together moves neither way. BlockEntity limits horizontal
			// steps to one per 100 ms.
			if ((leftPressed) && (!rightPressed)) {
				((BlockEntity) currentEntity).moveLeft();
			} 
			else if ((rightPressed) && (!leftPressed)) {
				((BlockEntity) currentEntity).moveRight();
			}
			}

			// finally pause for a bit. Note: this should run us at about 
			// 100 fps but on windows this might vary each loop due to
			// a bad implementation of timer
			try { Thread.sleep(10); } catch (Exception e) {}
		}
	}
	
	/**
	 * Start a fresh game, this should clear out any old data and
	 * create a new set.
	 */
	private void startGame() {
		// Called when the any-key prompt is dismissed. Spawns a fresh current block.
		entities.clear();
		landTetrisBlocks = new boolean[18][10];
		addEntities();
		
		leftPressed = false;
		rightPressed = false;
		firePressed = false;
	}

	/**
	 * A class to handle keyboard input from the user. The class
	 * handles both dynamic input during game play, i.e. left/right 
	 * and shoot, and more static type input (i.e. press any key to
	 * continue)
	 * 
	 * This has been implemented as an inner class more through 
	 * habbit then anything else. Its perfectly normal to implement
	 * this as seperate class if slight less convienient.
	 * 
	 */
	private class KeyInputHandler extends KeyAdapter {
		/** The number of key presses we've had while waiting for an "any key" press */
		private int pressCount = 1;

		/**
		 * Notification from AWT that a key has been pressed. Note that
		 * a key being pressed is equal to being pushed down but *NOT*
		 * released. Thats where keyTyped() comes in.
		 *
		 * @param e The details of the key that was pressed 
		 */
		public void keyPressed(KeyEvent e) {
			// if we're waiting for an "any key" typed then we don't 
			// want to do anything with just a "press"
			if (waitingForKeyPress) {
				// While the prompt is up, presses are ignored, so arrow flags cannot be set until
				// play resumes.
				return;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				leftPressed = true;
			}
			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				rightPressed = true;	
			}
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				firePressed = true;
			}
		}
		
		/**
		 * Notification from AWT that a key has been released.
		 *
		 * @param e The details of the key that was released 
		 */
		public void keyReleased(KeyEvent e) {
			// if we're waiting for an "any key" typed then we don't 
			// want to do anything with just a "released"
			if (waitingForKeyPress) {
				return;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				leftPressed = false;
			}
			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				rightPressed = false;
			}
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				firePressed = false;
			}
		}

		/**
		 * Notification from AWT that a key has been typed. Note that
		 * typing a key means to both press and then release it.
		 *
		 * @param e The details of the key that was typed. 
		 */
		public void keyTyped(KeyEvent e) {
			// if we're waiting for a "any key" type then
			// check if we've recieved any recently. We may
			// have had a keyType() event from the user releasing
			// the shoot or move keys, hence the use of the "pressCount"
			// counter.
			if (waitingForKeyPress) {
				// pressCount starts at 1, so the first typed key starts the game. It is then reset
				// to 0, so each later prompt needs two typed keys.
				if (pressCount == 1) {
					// since we've now recieved our key typed
					// event we can mark it as such and start 
					// our new game, between two passes of the game loop
					synchronized (entities) {
						waitingForKeyPress = false;
						startGame();
					}
					pressCount = 0;
				} else {
					pressCount++;
				}
			}
			
			// if we hit escape, then quit the game
			if (e.getKeyChar() == 27) {
				System.exit(0);
			}
		}
	}
	
	/**
	 * The entry point into the game. We'll simply create an
	 * instance of class which will start the display and game
	 * loop.
	 * 
	 * @param argv The arguments that are passed into our game
	 */
	public static void main(String argv[]) {
		Toolkit t = Toolkit.getDefaultToolkit();

		// Toolkit.getImage returns at once and loads the image in the background. drawImage later
		// passes the canvas as observer.
		picTetris = t.getImage("tetris.jpg");
		picInstructions = t.getImage("instructions.jpg");
		picStartGame = t.getImage("startGame.jpg");
		// background is 1 to 3, choosing one of three playfield backgrounds.
		int background = (int) ((Math.random() * 3) + 1);
		if(background == 1) {
			picPlayGame = t.getImage("sprites/background.jpg");
		}
		else if(background ==2) {
			picPlayGame = t.getImage("sprites/background2.jpg");
		}
		else {
					picPlayGame = t.getImage("sprites/background3.jpg");
		}
		picExitGame = t.getImage("exitGame.jpg");

		
		new Game();
	}
}
