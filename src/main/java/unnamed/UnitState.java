/*
 * Holds one unit's fixed-point state (16.16, where 65536 is 1.0) and derives three values from it.
 * The score is a percent built from position, bonus bits, progress and flags. The result is placed
 * inside a per-state band, using distances read from GameEngine.ballPos and Interpolator.targets.
 * The pull score combines anchor distance, selection, pause state and score. computeResult and
 * updatePull both read the stored score, so updateScore must run first for them to see current
 * fields. States 3 and 4 (paused) and 6 zero the score and result, and copy duplicates every
 * field, arrays element by element.
 */
package unnamed;

public final class UnitState {
    /**
     * Per-state result bounds, indexed by state id: { lower, upper }.
     */
    public static final int[][] bounds = {
        { 10, 50 },
        { 20, 60 },
        {  0,  0 },
        {  0,  0 },
        {  0,  0 },
        { 60, 80 },
        {  0,  0 },
        { 70, 100 }
    };

    /** Divisor that normalizes {@link #progress} (= baseLimit * 2). */
    public static final int limit = Interpolator.baseLimit * 2;
    /** Distance saturation ceiling (in fp). */
    public static final int maxValue = Interpolator.maxDistance;

    // === Position ===
    public int posX, posY, angle;
    public int[] prevPos = new int[2];
    public int[] curPos = new int[2];
    public int[] targetPos = new int[2];

    // === Indices ===
    /** Index of this state in {@link GameEngine#ballPos}. */
    public short selfIndex;
    /**
     * Other endpoint for state 5, where the result distance is measured from ballPos[selfIndex] to
     * ballPos[nextIndex].
     */
    public short nextIndex;
    /** Anchor index; {@code -1} means no anchor. */
    public short anchorIndex = -1;
    public short lastIndex;
    /**
     * Row of Interpolator.targets read by states 1 and 7.
     */
    public short targetIndex;

    // === Score / state ===
    public int pullScore;
    /**
     * Selects the bounds row in computeResult, so any state other than 3, 4 and 6 must lie in 0 to
     * 7 there.
     */
    public int state;
    public int score;
    public int result;
    public int progress;
    /** Bitmask whose set bits add to the score in {@link #updateScore()}. */
    public int bonusMask;
    /** Bit flags tested by {@link #hasFlag(int)}. */
    public int flagBits = 0;
    public short shortFlag;
    /** Clamped at zero and subtracted from 100 (fp) in states 3 and 4. */
    public int remaining = 6553600;

    /** Field-by-field deep copy. */
    public final UnitState copy() {
        // The new instance gets its own arrays, and their elements are filled one by one below, so
        // changing the copy's positions leaves this instance untouched.
        UnitState s = new UnitState();
        s.posX = this.posX;
        s.posY = this.posY;
        s.angle = this.angle;
        s.prevPos[0] = this.prevPos[0];
        s.prevPos[1] = this.prevPos[1];
        s.targetPos[0] = this.targetPos[0];
        s.targetPos[1] = this.targetPos[1];
        s.curPos[0] = this.curPos[0];
        s.curPos[1] = this.curPos[1];
        s.selfIndex = this.selfIndex;
        s.nextIndex = this.nextIndex;
        s.anchorIndex = this.anchorIndex;
        s.lastIndex = this.lastIndex;
        s.targetIndex = this.targetIndex;
        s.pullScore = this.pullScore;
        s.state = this.state;
        s.score = this.score;
        s.result = this.result;
        s.progress = this.progress;
        s.bonusMask = this.bonusMask;
        s.flagBits = this.flagBits;
        s.shortFlag = this.shortFlag;
        s.remaining = this.remaining;
        return s;
    }

    /** True when state is 3 or 4. */
    public final boolean isPaused() {
        return (this.state == 3 || this.state == 4);
    }

    /** Recompute the score from position, bonus mask, progress and flag bits. */
    public final void updateScore() {
        this.score = 0;
        if (isPaused() || this.state == 6) {
            return;
        }
        int s = 0;
        // posX contribution, weighted by 10 * 2^16
        int cap = 10 * 65536;
        // This is a 16.16 product, so a posX of 2.0 (131072) adds 20 * 65536; the branch only
        // changes how the 64-bit product is negated before the shift.
        s += ((cap ^ this.posX) & 0x8000000) != 0
                ? -(int) (((long) -cap * this.posX) >> 16)
                : (int) (((long) cap * this.posX) >> 16);
        // |posY| contribution
        int y = this.posY;
        // Absolute value, so positions above and below zero score the same.
        y = y < 0 ? -y : y;
        s += ((cap ^ y) & 0x8000000) != 0
                ? -(int) (((long) -cap * y) >> 16)
                : (int) (((long) cap * y) >> 16);
        // Bonus mask bits
        if (this.bonusMask != 0) {
            s += 5 * 65536;
            // A mask with one set bit adds 5, and two or more set bits add 10 in total.
            if (FixedMath.bitCount(this.bonusMask) > 1) {
                s += 5 * 65536;
            }
        }
        // Progress contribution, weighted by 50 * 2^16
        // Progress as a fraction of limit. For example, progress equal to baseLimit gives 0.5.
        int ratio = (int) ((((long) this.progress) << 16) / limit);
        int capProg = 50 * 65536;
        // Progress is not clamped; progress equal to baseLimit gives ratio 32768 and adds 25 *
        // 65536.
        s += ((capProg ^ ratio) & 0x8000000) != 0
                ? -(int) (((long) -ratio * capProg) >> 16)
                : (int) (((long) capProg * ratio) >> 16);
        if (hasFlag(0)) s += 30 * 65536;
        if (hasFlag(1)) s += 10 * 65536;
        // Normalize by the maximum score of 120 * 2^16
        s = (int) ((((long) s) << 16) / (120L * 65536));
        // Scale to percent
        s *= 100;
        // If the parts total 120 the score becomes 100 * 65536; a total of 60 divides to 32768 and
        // then multiplies to 50 * 65536.
        this.score = s;
    }

    /** Recompute the result band for {@link #state}. */
    public final void computeResult(GameEngine engine) {
        if (isPaused() || this.state == 6) {
            this.result = 0;
            return;
        }
        int r = 65536; // default ratio = 1.0
        switch (this.state) {
            case 0: {
                int dx = engine.ballPos[0][0] - engine.ballPos[this.selfIndex][0];
                int dy = engine.ballPos[0][1] - engine.ballPos[this.selfIndex][1];
                int d = FixedMath.sqrt(
                    (int) (((long) dx * dx) >> 16) + (int) (((long) dy * dy) >> 16));
                // Clamping to maxValue while dividing by a larger denominator keeps r below 1.0 in
                // this state.
                if (d < 0) d = 0;
                else if (d > maxValue) d = maxValue;
                r = (int) ((((long) d) << 16) / (maxValue + 5505024));
                break;
            }
            case 1: {
                // Measures via segmentDistance among the unit, its target row and ball 0, then
                // divides by the same cap it clamps to, so r spans 0 to 1.0.
                int d = Interpolator.segmentDistance(
                    engine.ballPos[this.selfIndex],
                    Interpolator.targets[this.targetIndex],
                    engine.ballPos[0]);
                if (d < 0) d = 0;
                else if (d > 4194304) d = 4194304;
                r = (int) ((((long) d) << 16) / 4194304L);
                break;
            }
            case 5: {
                int dx = engine.ballPos[this.nextIndex][0] - engine.ballPos[this.selfIndex][0];
                int dy = engine.ballPos[this.nextIndex][1] - engine.ballPos[this.selfIndex][1];
                int d = FixedMath.sqrt(
                    (int) (((long) dx * dx) >> 16) + (int) (((long) dy * dy) >> 16));
                if (d < 0) d = 0;
                else if (d > 12 * 65536) d = 12 * 65536;
                // For example, a 6-unit gap gives r = 32768 (0.5).
                r = (int) ((((long) d) << 16) / (12L * 65536));
                break;
            }
            case 7: {
                int dx = engine.ballPos[this.selfIndex][0] - Interpolator.targets[this.targetIndex][0];
                int dy = engine.ballPos[this.selfIndex][1] - Interpolator.targets[this.targetIndex][1];
                int d = FixedMath.sqrt(
                    (int) (((long) dx * dx) >> 16) + (int) (((long) dy * dy) >> 16));
                if (d < 0) d = 0;
                else if (d > 5505024) d = 5505024;
                r = (int) ((((long) d) << 16) / 5505024L);
                break;
            }
            // State 2 keeps r at 1.0, but its bounds row is zero, so its result is still 0.
            default:
                break;
        }
        int total = 0;
        int p = this.score;
        // total is the score scaled by r, still a percent in 16.16.
        total += ((p ^ r) & 0x8000000) != 0
                ? -(int) (((long) -p * r) >> 16)
                : (int) (((long) p * r) >> 16);
        int lower = bounds[this.state][0] * 65536;
        int diff = bounds[this.state][1] * 65536 - lower;
        int prog = (int) ((((long) total) << 16) / (100L * 65536));
        int scaled = ((diff ^ prog) & 0x8000000) != 0
                ? -(int) (((long) -diff * prog) >> 16)
                : (int) (((long) diff * prog) >> 16);
        // For state 0, a score of 50 and r of 0.5 give total 25 and prog 0.25, and the 40-wide
        // band scales that to 10, so the result is 20 * 65536.
        this.result = lower + scaled;
    }

    /** Recompute the pull score from anchor and selected index. */
    public final void updatePull(GameEngine engine, int selectedIndex) {
        this.pullScore = 0;
        // A value of -1 skips the anchor term; any other value must index ballPos.
        if (this.anchorIndex != -1) {
            int tx = this.targetPos[0] - engine.ballPos[this.anchorIndex][0];
            int ty = this.targetPos[1] - engine.ballPos[this.anchorIndex][1];
            int d = FixedMath.sqrt(
                (int) (((long) tx * tx) >> 16) + (int) (((long) ty * ty) >> 16));
            // Distance 0 gives ratio 1.0 and adds 50, and distance 24 adds 25; distances past 48
            // make the ratio negative and subtract.
            int ratio = (int) ((((long) (48 * 65536 - d)) << 16) / (48L * 65536));
            this.pullScore += ((50 * 65536 ^ ratio) & 0x8000000) != 0
                    ? -(int) (((long) -(50 * 65536) * ratio) >> 16)
                    : (int) (((long) (50 * 65536) * ratio) >> 16);
        }
        if (selectedIndex != -1 && this.selfIndex == selectedIndex) {
            this.pullScore += 10 * 65536;
        }
        if (this.state == 3 || this.state == 4) {
            // remaining is clamped in place, so the field is not negative after this call; its
            // default of 100 * 65536 adds nothing here.
            this.remaining = (0 > this.remaining) ? 0 : this.remaining;
            this.pullScore += 100 * 65536 - this.remaining;
        } else {
            this.pullScore += 30 * 65536;
        }
        // A higher score lowers the pull: a score of 50 halves it, and a score of 100 zeroes it.
        int r = (int) ((((long) (100 * 65536 - this.score)) << 16) / (100L * 65536));
        this.pullScore = ((this.pullScore ^ r) & 0x8000000) != 0
                ? -(int) (((long) -this.pullScore * r) >> 16)
                : (int) (((long) this.pullScore * r) >> 16);
    }

    public final boolean hasFlag(int bit) {
        // Java masks the shift count to five bits, so bit 32 would alias bit 0; updateScore tests
        // bits 0 and 1.
        return (this.flagBits & (1 << bit)) != 0;
    }

    public final void setFlag(int bit) {
        this.flagBits |= (1 << bit);
    }
}
