import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * An Entity represents any element that appears in the game. The
 * entity is responsible for resolving collisions and movement
 * based on a set of properties defined either by subclass or externally.
 * 
 * Note that doubles are used for positions. This may seem strange
 * given that pixels locations are integers, but this allows us to do
 * more fluid movement through space. 
 */
public abstract class Entity {
    /** The current column (x), row (y) location of this entity */
	protected int col;
	/**
	 * Grid cell, with row 0 at the top. Kept in step with the pixel position below.
	 */
	protected int row;
	
	/** The current x and y location in pixels */
	protected double x;
	protected double y;
	
    /** The sprite that represents this entity */
	protected Sprite sprite;
	
    /** The current speed of this entity horizontally (column/sec) and vertically (row/sec) */
	protected double dcol;
	protected double drow;

	/** The rectangle used for this entity during collisions  resolution */
	private Rectangle me = new Rectangle();
	
	/** The rectangle used for other entities during collision resolution */
	private Rectangle him = new Rectangle();
	
	/** 
	 * Construct a entity based on a sprite image and a location.
	 * 
	 * @param ref The reference to the image to be displayed for this entity
	 * @param col The initial column of this entity
	 * @param row The initial row of this entity
	 * @param x The initial x location of this entity
	 * @param y The initial y location of this entity
	 */
	public Entity(String ref, int col, int row, int x, int y) {
		// x and y are stored as given, so the caller must keep them consistent with col and row.
		this.x = x;
		this.y = y;
		this.col = col;
		this.row = row;
		sprite = SpriteStore.get().getSprite(ref);
	}
	
    /**
     * Starting at 0 lets the first move() step at once.
     */
    private long lastVerticalMoveTime = 0;
    private long verticalMoveInterval = 200;

/**
 * Clears the vertical timer so the next move() drops a row immediately. Always returns 0.
 */
public long resetVerticalMoveTime() {
	lastVerticalMoveTime = 0;
	return lastVerticalMoveTime ;
}
	/**
	 * Request that this entity move itself based on a certain ammount
	 * of time passing.
	 * 
	 * @param delta The ammount of time that has passed in milliseconds
	 */
	public void move(long delta) {
		// Drops at most one row per 200 ms. delta does not change the distance.
		if (System.currentTimeMillis() - lastVerticalMoveTime < verticalMoveInterval) {
            return; // Don't move if interval has not passed
        }
		y = row * 30 + 30;
		 row++;
	        lastVerticalMoveTime = System.currentTimeMillis();
	        // Row to pixel y. Row 0 gives 30 and row 17 gives 540.
	        y = row * 30 + 30;
	}
	
	/**
	 * Set the horizontal speed of this entity
	 * 
	 * @param dcol The horizontal speed of this entity
	 */
	public void setHorizontalMovement(double dcol) {
		this.dcol = dcol;
	}
	
	/**
	 * Get the horizontal speed of this entity
	 * 
	 * @return The horizontal speed of this entity
	 */
	public double getHorizontalMovement() {
		return dcol;
	}
	
	/**
	 * Set the vertical speed of this entity
	 * 
	 * @param drow The vertical speed of this entity
	 */
	public void setVerticalMovement(double drow) {
		this.drow = drow;
	}
	
	/**
	 * Get the vertical speed of this entity
	 * 
	 * @return The vertical speed of this entity
	 */
	public double getVerticalMovement() {
		return drow;
	}
	
	/**
	 * Get the column of this entity
	 * 
	 * @return The current column of this entity
	 */
	public int getcol() {
		return col;
	}
	
	/**
	 * Get the row of this entity
	 * 
	 * @return The current row of this entity
	 */
	public int getrow() {
		return row;
	}
	
	/**
	 * Get the x location of this entity
	 * 
	 * @return The current x location of this entity
	 */
	public int getx() {
		return (int) x;
	}
	
	/**
	 * Get the y location of this entity
	 * 
	 * @return The current y location of this entity
	 */
	public int gety() {
		return (int) y;
	}
	
	/**
	 * Moves down exactly one row, keeping y on the same row * 30 + 30 rule.
	 */
	public void changerow() {
		row++;
		this.y =  this.row * 30 + 30;
	}
	/**
	 * Draw this entity to the graphics context provided
	 * 
	 * @param g The graphics context on which to draw
	 */
	public void draw(Graphics g) {
		sprite.draw(g,(int) x,(int) y);
	}
	
	/**
	 * Do the logic associated with this entity. This method
	 * will be called periodically based on game events.
	 */
	public void doLogic() {
		
	}

	/**
	 * Check if this entity collised with another.
	 * 
	 * @param other The other entity to check collision against
	 * @return True if the entities collide with each other
	 */
	public boolean collidesWith(Entity other) {
		me.setBounds((int) x,(int) y,sprite.getWidth(),sprite.getHeight());
		him.setBounds(other.getx(),other.gety(),other.sprite.getWidth(),other.sprite.getHeight());
		
		return me.intersects(him);
	}
	
	/**
	 * Notification that this entity collided with another.
	 * 
	 * @param other The entity with which this entity collided.
	 */
	public abstract void collidedWith(Entity other);
}
