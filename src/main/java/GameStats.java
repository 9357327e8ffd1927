/**
 * Screen metrics held in static fields: the size, and its centre.
 */
public final class GameStats {
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
}
