import java.awt.Graphics;
import java.awt.Image;

/**
 * The image of one kind of block, as the SpriteStore hands it out. It holds
 * no position: each entity keeps its own and passes it to draw, so every
 * block of a colour shares the one Sprite.
 */
public class Sprite {
	/** The accelerated image made by the SpriteStore */
	private Image image;
	
	/**
	 * Wrap an image loaded by the SpriteStore
	 * 
	 * @param image The image this sprite draws
	 */
	public Sprite(Image image) {
		this.image = image;
	}
	
	/**
	 * Get the width of the image, used for collision bounds
	 * 
	 * @return The width in pixels
	 */
	public int getWidth() {
		return image.getWidth(null);
	}

	/**
	 * Get the height of the image, used for collision bounds
	 * 
	 * @return The height in pixels
	 */
	public int getHeight() {
		return image.getHeight(null);
	}
	
	/**
	 * Draw the image with its top left corner at a pixel position
	 * 
	 * @param g The graphics context to draw on
	 * @param x The x position in pixels
	 * @param y The y position in pixels
	 */
	public void draw(Graphics g,int x,int y) {
		g.drawImage(image,x,y,null);
	}
}
