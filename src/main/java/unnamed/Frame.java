package unnamed;

/**
 * The owner of scenes: it hears which item of a scene was chosen and opens screens.
 */
public interface Frame
{
	/** An item of scene was chosen. */
	void attachScene(Scene scene, Viewport item);

	/** Opens scene as the next screen. */
	void attachOverlay(Scene scene);
}
