/**
 * The entity that represents a falling block.
 */
public class BlockEntity extends Entity {
	/** The speed at which the block travels */
	private double moveSpeed = 75;
	
	private Game game;

    private long lastHorizontalMoveTime = 0;
    private long horizontalMoveInterval = 100;
	
	/**
	 * Callers pass a grid cell and its pixel position together. The spawn (col 5, row 0) matches x
	 * 400, y 30.
	 */
	public BlockEntity (Game game, String spriteName, int col, int row, int x, int y){
		super(spriteName, col, row, x, y);
		this.game = game;
		drow = 1 * moveSpeed;
		// Starts the horizontal throttle at spawn, so a move key held when the block appears waits
		// 100 ms.
		lastHorizontalMoveTime = System.currentTimeMillis();
	}
	
	/**
	 * Request that the block moves itself based on some elapsed time
	 * 
	 * @param delta The time that has elapsed since last move
	 */
	public void move(long delta) {
        boolean [][] landBlocks = game.getLandTetrisBlocks();

        // check for Block hitting the floor;
        if(row >= 17) {
        	// Add landed blocks on the canvas
        	game.addLandedEntity();
        	// Get the next Entity
        	game.addEntities();
        }
        // check for blocks stacking up
        else if(landBlocks[row + 1][col]) {
        	// Add landed blocks on the canvas
        	game.addLandedEntity();
        	// the stack has reached the top row
        	if(row <= 0) {
        		game.notifyDeath();
        	}
        	// Get the next Entity
        	game.addEntities();
        }
        else {
	        if(col < 0) return;
	        if(col > 9) return;
		        // Refreshes the side panel readout before the step, so it shows the position the
		        // block had before this call.
		        game.getValues();
			super.move(delta);
		}
	}
	
	/**
	 * Notification that this block has collided with another entity.
	 * Blocks ignore collisions.
	 * 
	 * @param other The other entity
	 */
	public void collidedWith(Entity other) {
	}

    public void moveLeft() {
        // Stops at column 0, so checkBlocksLeft never reads column -1.
        if (col <= 0) {
            return;
        }
        if (System.currentTimeMillis() - lastHorizontalMoveTime < horizontalMoveInterval) {
            return; // Don't move if interval has not passed
        }
        // Check if there is a block to the left
        if(game.checkBlocksLeft(row, col)) {
        	col -= 1;
        }
        // The timestamp is taken even when the side is blocked, so a blocked attempt also uses up
        // the 100 ms interval.
        lastHorizontalMoveTime = System.currentTimeMillis();
        // Column to pixel position. Column 0 is at 250, the x of the background, and column 5 is
        // at 400.
        x = col*30 + 250 ;

    }

    public void moveRight() {
        // Stops at column 9, so checkBlocksRight never reads past the 10 columns.
        if (col >= 9) {
            return;
        }
        if (System.currentTimeMillis() - lastHorizontalMoveTime < horizontalMoveInterval) {
            return; // Don't move if interval has not passed
        }
        if(game.checkBlocksRight(row, col)) {
        	col += 1;
        }
        lastHorizontalMoveTime = System.currentTimeMillis();
        x = col*30 + 250 ;
    }
}
