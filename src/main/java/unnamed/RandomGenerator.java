/*
 * Pseudo-random number generator with a 256-word internal memory and a 256-word result buffer. mix
 * initialises memory, optionally folding in seed material placed in results, then calls generate;
 * generate refreshes every memory word and refills all 256 results in one batch; nextInt hands
 * results out from the end backward and triggers a new batch when none remain. The constructor
 * builds an unseeded state and seed rebuilds it from one int.
 */
package unnamed;

public final class RandomGenerator
{
    private int[] memory;
    /**
     * Output buffer; seed also writes its seed material here before mix consumes it.
     */
    public int[] results;

    /**
     * accumulator, lastResult and sequence carry over between batches; accumulator starts at the
     * int default 0.
     */
    private int accumulator;
    private int lastResult;
    private int sequence;

    /**
     * Number of unread results; nextInt decrements it before reading.
     */
    public int count;

    public RandomGenerator()
    {
         lastResult = sequence = 0;
         memory = new int[256];
         results = new int[256];
         mix(false);
    }
    
    public final void seed(int seed)
    {
        // * binds tighter than ^, so each word is (seed * i) ^ seed; example seed 3 gives 3, 0, 5
        // for i = 0, 1, 2.
        for (int i = 0; i < 256; i++)
            results[i] = seed * i ^ seed;
        mix(true);
    }

    private void generate()
    {
        // sequence grows by one each batch and is added into lastResult.
        lastResult += ++sequence;
        int i = 0;
        // First half: words 0..127 are paired with memory words 128..255 through m.
        int m = 128;
        for (; i < 128;)
        {
            int x = memory[i];
            // The four shift steps (<< 13, >>> 6, << 2, >>> 16) repeat in this order, so the loop
            // body handles four words per pass.
            accumulator ^= accumulator << 13;
            accumulator += memory[m++];
            // (x & 1020) >> 2 takes bits 2 to 9 of x, always an index 0..255; the result index
            // uses bits 10 to 17 of y the same way.
            int y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
            x = memory[i];
            accumulator ^= accumulator >>> 6;
            accumulator += memory[m++];
            y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
            x = memory[i];
            accumulator ^= accumulator << 2;
            accumulator += memory[m++];
            y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
            x = memory[i];
            accumulator ^= accumulator >>> 16;
            accumulator += memory[m++];
            y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
        }

        // Second half: words 128..255 are paired with memory words 0..127.
        m = 0;

        for (; m < 128;)
        {
            int x = memory[i];
            accumulator ^= accumulator << 13;
            accumulator += memory[m++];
            int y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
            x = memory[i];
            accumulator ^= accumulator >>> 6;
            accumulator += memory[m++];
            y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
            x = memory[i];
            accumulator ^= accumulator << 2;
            accumulator += memory[m++];
            y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
            x = memory[i];
            accumulator ^= accumulator >>> 16;
            accumulator += memory[m++];
            y = memory[(x & 1020) >> 2] + accumulator + lastResult;
            memory[i] = y;
            results[i++] = lastResult = memory[(y >> 8 & 1020) >> 2] + x;
        }
    }

    /**
     * Eight working words start at the same constant and are scrambled, then written into memory
     * eight at a time. With useSeed, each block of results is added in first, and a second pass
     * adds memory back in and rewrites it, before generate produces the first batch.
     */
    private void mix(boolean useSeed)
    {
        int h = -1640531527;
        int g = -1640531527;
        int f = -1640531527;
        int e = -1640531527;
        int d = -1640531527;
        int c = -1640531527;
        int b = -1640531527;
        int a = -1640531527;
        // Four scrambling rounds run before any word is written.
        for (int i = 0; i < 4; i++)
        {
            a = a ^ b << 11;
            d += a;
            b += c;
            b = b ^ c >>> 2;
            e += b;
            c += d;
            c = c ^ d << 8;
            f += c;
            d += e;
            d = d ^ e >>> 16;
            g += d;
            e += f;
            e = e ^ f << 10;
            h += e;
            f += g;
            f = f ^ g >>> 4;
            a += f;
            g += h;
            g = g ^ h << 8;
            b += g;
            h += a;
            h = h ^ a >>> 9;
            c += h;
            a += b;
        }

        // 32 rounds of eight words fill all 256 memory slots.
        for (int i = 0; i < 256;)
        {
            if (useSeed)
            {
                a += results[i];
                b += results[i + 1];
                c += results[i + 2];
                d += results[i + 3];
                e += results[i + 4];
                f += results[i + 5];
                g += results[i + 6];
                h += results[i + 7];
            }
            a = a ^ b << 11;
            d += a;
            b += c;
            b = b ^ c >>> 2;
            e += b;
            c += d;
            c = c ^ d << 8;
            f += c;
            d += e;
            d = d ^ e >>> 16;
            g += d;
            e += f;
            e = e ^ f << 10;
            h += e;
            f += g;
            f = f ^ g >>> 4;
            a += f;
            g += h;
            g = g ^ h << 8;
            b += g;
            h += a;
            h = h ^ a >>> 9;
            c += h;
            a += b;
            memory[i++] = a;
            memory[i++] = b;
            memory[i++] = c;
            memory[i++] = d;
            memory[i++] = e;
            memory[i++] = f;
            memory[i++] = g;
            memory[i++] = h;
        }

        if (useSeed)
        {
            for (int i = 0; i < 256; i += 8)
            {
                a += memory[i];
                b += memory[i + 1];
                c += memory[i + 2];
                d += memory[i + 3];
                e += memory[i + 4];
                f += memory[i + 5];
                g += memory[i + 6];
                h += memory[i + 7];
                a = a ^ b << 11;
                d += a;
                b += c;
                b = b ^ c >>> 2;
                e += b;
                c += d;
                c = c ^ d << 8;
                f += c;
                d += e;
                d = d ^ e >>> 16;
                g += d;
                e += f;
                e = e ^ f << 10;
                h += e;
                f += g;
                f = f ^ g >>> 4;
                a += f;
                g += h;
                g = g ^ h << 8;
                b += g;
                h += a;
                h = h ^ a >>> 9;
                c += h;
                a += b;
                memory[i] = a;
                memory[i + 1] = b;
                memory[i + 2] = c;
                memory[i + 3] = d;
                memory[i + 4] = e;
                memory[i + 5] = f;
                memory[i + 6] = g;
                memory[i + 7] = h;
            }

        }

        // count of 256 makes the next 256 nextInt calls read the fresh batch.
        generate();
        count = 256;
    }

    public final int nextInt()
    {
        // Post-decrement: from 256 the first call returns results[255]; from 1 it returns
        // results[0]; at 0 it refills and returns results[255] with count 255.
        if (0 == count--)
        {
            generate();
            count = 255;
        }
        return results[count];
    }
}
