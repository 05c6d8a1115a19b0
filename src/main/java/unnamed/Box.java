package unnamed;

/**
 * A rectangle in pixels: top-left corner and size.
 */
public final class Box
{
	public short x;
	public short y;
	public short width;
	public short height;

	public Box(int x, int y, int width, int height)
	{
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}
}
