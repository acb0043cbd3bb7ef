import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * The store that will keep track of all the sprite's that 
 * are used by the game. Thesprite store is used so we don't destroy
 * our VRAM by having multiple copies of the same image
 */
public class SpriteStore {
	/** The single instance of this class, as this is a singleton */
	private static SpriteStore single = new SpriteStore();
	

	/**
	 * Get the single instance of the sprite store
	 * 
	 * @return The single instance of the sprite store
	 */
	public static SpriteStore get() {
		// Created once when the class loads and shared by every entity.
		return single;
	}
	
	/** The cached sprite map, from reference to sprite instance */
	private HashMap sprites = new HashMap();
	
	/**
	 * Retrieve a sprite from the store
	 * 
	 * @param ref The reference to the image to use for the sprite
	 * @return A sprite instance containing an accelerate image of the request reference
	 */
	public Sprite getSprite(String ref) {
		// if we've already got the sprite in the 
		// cache then just return the existing version
		if (sprites.get(ref) != null) {
			return (Sprite) sprites.get(ref);
		}
		
		// otherwise, go away and grab the sprite from the resource
		// loader
		BufferedImage sourceImage = null;
		
		try {
		
			// The ClassLoader.getResource() looks the sprite up on the classpath
			URL url = this.getClass().getClassLoader().getResource(ref);
			// A missing resource ends the program with exit status 0.
			if (url == null) {
				System.out.println("failed to load "+ref);
				System.exit(0);
			}			

			sourceImage = ImageIO.read(url);
		} catch (IOException e) {
			System.out.println("failed to load "+ref);
			System.exit(0);
		}
	
		// create an accelerated image in the right format to render
		// our sprite to 
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		// BITMASK makes each pixel fully opaque or fully transparent, in a format compatible with
		// the screen for fast drawing.
		Image image = gc.createCompatibleImage(sourceImage.getWidth(),sourceImage.getHeight(),Transparency.BITMASK);
		
		// draw our source image into the accelerated image
		Graphics g = image.getGraphics();
		g.drawImage(sourceImage,0,0,null);
		g.dispose();
		
		// create a sprite, add it the cache then return it
		Sprite sprite = new Sprite(image);
		// Cached by ref, so each image file is loaded once and its sprite is shared.
		sprites.put(ref,sprite);
		
		return sprite;
	}
}
