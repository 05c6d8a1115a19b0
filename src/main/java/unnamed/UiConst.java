package unnamed;

public final class UiConst
{
	/** Default range of a ProgressBar: a full-length bar. */
	public static final int SCROLL_RANGE = 1000;
}
