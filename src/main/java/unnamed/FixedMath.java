package unnamed;

/**
 * 16.16 fixed point helpers. Angles are 16.16 too, a full turn being 256.0 (16777216), so a quarter
 * turn is 64.0 (4194304).
 */
public final class FixedMath
{
    /** sin of 0..64 units (a quarter turn) in 16.16, one entry per unit. */
    private static final int[] quarterWave = new int[65];

    static
    {
        for (int i = 0; i <= 64; i++)
        {
            quarterWave[i] = (int) (Math.sin(i * Math.PI / 128.0) * 65536.0 + 0.5);
        }
    }

    /**
     * Reads a decimal such as "40.74" or "-0.3" into 16.16. Digits past the fifth decimal place are
     * dropped.
     */
    public static int parse(String text)
    {
        boolean negative = text.charAt(0) == '-';
        int start = negative ? 1 : 0;
        int dot = text.indexOf('.');
        int whole = Integer.parseInt(text.substring(start, dot < 0 ? text.length() : dot));
        int fraction = 0;
        if (dot >= 0)
        {
            int scale = 1;
            int digits = 0;
            for (int i = dot + 1; i < text.length() && i <= dot + 5; i++)
            {
                digits = digits * 10 + (text.charAt(i) - '0');
                scale *= 10;
            }
            // Rounds to the nearest 1/65536, so "0.5" gives exactly 32768.
            fraction = (int) (((long) digits << 16) * 2 / scale + 1) / 2;
        }
        int value = (whole << 16) + fraction;
        return negative ? -value : value;
    }

    /**
     * Sine of a 16.16 angle (256.0 per turn), in 16.16. Any angle is accepted, negative ones too;
     * the fraction between two table units is interpolated. sin(angle + 4194304) is the cosine.
     */
    public static int sin(int angle)
    {
        // A full turn is 2^24, so the low 24 bits place the angle within one turn.
        angle &= 0xffffff;
        int half = angle >> 23;
        angle &= 0x7fffff;
        // Mirrors the second quarter of each half onto the first.
        if (angle > 0x400000)
            angle = 0x800000 - angle;
        int index = angle >> 16;
        int fraction = angle & 0xffff;
        int value = quarterWave[index];
        if (index < 64)
            value += (int) ((long) (quarterWave[index + 1] - value) * fraction >> 16);
        return half != 0 ? -value : value;
    }

    /**
     * The angle in -64.0..64.0 (a quarter turn either way) whose sine is value, for value in
     * -1.0..1.0; values outside give the end angles.
     */
    public static int asin(int value)
    {
        int low = -0x400000;
        int high = 0x400000;
        // sin rises over -64.0..64.0, so halving the range 23 times finds the angle to 1/65536.
        while (high - low > 1)
        {
            int middle = (low + high) >> 1;
            if (sin(middle) <= value)
                low = middle;
            else
                high = middle;
        }
        return low;
    }

    /** Square root of a 16.16 value, in 16.16. sqrt(4.0) is 2.0; negative values give 0. */
    public static int sqrt(int value)
    {
        if (value <= 0)
            return 0;
        // The root of value * 2^16 read as an integer is the 16.16 root of value.
        long square = (long) value << 16;
        long root = 0;
        long bit = 1L << 46;
        while (bit > square)
            bit >>= 2;
        while (bit != 0)
        {
            if (square >= root + bit)
            {
                square -= root + bit;
                root = (root >> 1) + bit;
            }
            else
            {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    /** The number of set bits in mask. */
    public static int bitCount(int mask)
    {
        int count = 0;
        while (mask != 0)
        {
            mask &= mask - 1;
            count++;
        }
        return count;
    }

    /**
     * The index of the lowest set bit of mask above index after, or -1 when there is none. after -1
     * searches from bit 0, so firstSet(0x14, -1) is 2 and firstSet(0x14, 2) is 4.
     */
    public static int firstSet(int mask, int after)
    {
        for (int i = after + 1; i < 32; i++)
        {
            if ((mask & 1 << i) != 0)
                return i;
        }
        return -1;
    }
}
