package unnamed;

/**
 * The table geometry, all in 16.16 fixed point. One unit is about an inch: the playing area runs
 * from -width to width across (x) and from -height to height along (y), the baulk end at -y. The
 * pockets are numbered in pairs from the top (+y) end, as the nominating grid lays them out: 0 (-x,
 * +y), 1 (+x, +y), 2 and 3 the middle pockets, 4 (-x, -y), 5 (+x, -y); even numbers lie on the -x
 * side, the left of the overview.
 */
public final class Interpolator {
	/** Ball radius; a ball at rest has its centre this high above the cloth. */
	public static final int ballRadius = 65536;
	/** Half the width and half the length of the playing area. */
	public static final int width = 20 << 16;
	public static final int height = 40 << 16;
	/** How far the cushions stop short of each corner: the pocket mouth. */
	public static final int cushion = 3 << 16;
	/** Scale of the camera heights. */
	public static final int scale = 65536;
	/** The limits of a ball centre inside the cushions. */
	public static final int cushionX = width - ballRadius;
	public static final int cushionTop = height - ballRadius;
	/** Distance of the baulk line (head string) from the centre line. */
	public static final int baulkLine = 20 << 16;
	/** Radius of the D, whose centre is dCenter on the baulk line. */
	public static final int dRadius = 6 << 16;
	public static final int[] dCenter = { 0, -baulkLine, ballRadius };
	/** The band either side of the middle pockets that the side cameras cover. */
	public static final int sideBand = 20 << 16;
	/** How far the top-down camera may stray from the ball in focus. */
	public static final int tolerance = 8 << 16;
	/** Sizes of the pocket views. */
	public static final int spanX = 12 << 16;
	public static final int spanY = 16 << 16;
	public static final int spanMiddle = 8 << 16;
	/** The foot spot, where the rack's front ball stands. */
	public static final int footSpotY = 20 << 16;
	/** Two opposite corners of the table top, rails included: (-x, -y) and (+x, +y). */
	public static final int[][] cornerPoints = { { -width - (2 << 16), -height - (2 << 16) },
			{ width + (2 << 16), height + (2 << 16) } };
	/** Half of the longest shot; twice it is the table length. */
	public static final int baseLimit = height;
	/** The longest distance that counts between two balls. */
	public static final int maxDistance = height * 2;
	/** Pocket centres, and the points a shot aims at to pot into each pocket. */
	public static final int[][] pocketPoints = new int[6][3];
	public static final int[][] targets = new int[6][3];
	/** A ball whose centre comes this close to a pocket centre drops. */
	public static final int pocketRadius = 2 << 16;

	/** Lays out the pockets and their aim points. */
	public static void reset() {
		for (int p = 0; p < 6; p++) {
			int sx = (p & 1) == 0 ? -1 : 1;
			int row = p >> 1;
			int sy = row == 0 ? 1 : row == 1 ? 0 : -1;
			if (sy == 0) {
				pocketPoints[p][0] = sx * (width + 39321);
				pocketPoints[p][1] = 0;
				targets[p][0] = sx * width;
				targets[p][1] = 0;
			} else {
				pocketPoints[p][0] = sx * width;
				pocketPoints[p][1] = sy * height;
				targets[p][0] = sx * (width - 52428);
				targets[p][1] = sy * (height - 52428);
			}
			pocketPoints[p][2] = 0;
			targets[p][2] = ballRadius;
		}
	}

	static {
		reset();
	}

	/** The pocket whose centre lies nearest to the point. */
	public static int nearestPocket(int[] point) {
		int best = 0;
		long bestDist = Long.MAX_VALUE;
		for (int p = 0; p < 6; p++) {
			long dx = point[0] - pocketPoints[p][0];
			long dy = point[1] - pocketPoints[p][1];
			long d = dx * dx + dy * dy;
			if (d < bestDist) {
				bestDist = d;
				best = p;
			}
		}
		return best;
	}

	/**
	 * Follows the unit direction dir from the point from to where a ball centre meets the
	 * cushions, and writes that point to out.
	 */
	public static void castToCushion(int[] out, int[] from, int[] dir) {
		int t = Integer.MAX_VALUE;
		if (dir[0] != 0) {
			int limit = dir[0] > 0 ? cushionX - from[0] : -cushionX - from[0];
			int s = (int) (((long) limit << 16) / dir[0]);
			if (s >= 0 && s < t)
				t = s;
		}
		if (dir[1] != 0) {
			int limit = dir[1] > 0 ? cushionTop - from[1] : -cushionTop - from[1];
			int s = (int) (((long) limit << 16) / dir[1]);
			if (s >= 0 && s < t)
				t = s;
		}
		if (t == Integer.MAX_VALUE)
			t = 0;
		out[0] = from[0] + (int) (((long) dir[0] * t) >> 16);
		out[1] = from[1] + (int) (((long) dir[1] * t) >> 16);
	}

	/** Distance from point p to the segment from a to b, in the table plane. */
	public static int segmentDistance(int[] a, int[] b, int[] p) {
		long abx = b[0] - a[0];
		long aby = b[1] - a[1];
		long apx = p[0] - a[0];
		long apy = p[1] - a[1];
		long len2 = abx * abx + aby * aby;
		long dx = apx;
		long dy = apy;
		if (len2 > 0) {
			long dot = apx * abx + apy * aby;
			if (dot > 0) {
				if (dot >= len2) {
					dx = p[0] - b[0];
					dy = p[1] - b[1];
				} else {
					// t is dot / len2 in 16.16
					long t = (dot << 16) / len2;
					dx = apx - ((abx * t) >> 16);
					dy = apy - ((aby * t) >> 16);
				}
			}
		}
		return length(dx, dy);
	}

	/** Length of the vector (dx, dy), both 16.16. */
	public static int length(long dx, long dy) {
		return sqrt(dx * dx + dy * dy);
	}

	/** Square root of a 32.32 value, as 16.16. */
	public static int sqrt(long sq) {
		long r = 0;
		long bit = 1L << 62;
		while (bit > sq)
			bit >>= 2;
		while (bit != 0) {
			if (sq >= r + bit) {
				sq -= r + bit;
				r = (r >> 1) + bit;
			} else
				r >>= 1;
			bit >>= 2;
		}
		return (int) r;
	}
}
