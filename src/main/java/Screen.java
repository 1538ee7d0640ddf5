/**
 * Screen size, as the canvas last reported it.
 */
public final class Screen {
	/**
	 * Both stay 0 until the canvas first refreshes.
	 */
	public static int screenWidth, screenHeight;
}
