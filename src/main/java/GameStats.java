/**
 * Shared score counters held in static fields.
 */
public final class GameStats {
	public static int levelScore;
	public static int linesCleared;
	public static int totalScore;
	public static int highScore;
}
