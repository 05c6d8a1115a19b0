/*
 * Moves an Item in a straight line by a fixed offset over a time span that begins a delay after
 * construction. Each update call places the target from the wall clock. Once the span has passed,
 * it snaps the target to the end point, plays the optional sound and removes the tween through
 * BaseScreen.removeTween.
 */
package unnamed;

public final class MoveTween {

    public int delay;
    public int duration;
    public long startTime;
    public Item target;
    public int soundId;
    public int startX;
    public int startY;
    public int deltaX;
    public int deltaY;

    public MoveTween(int delay, int duration, Item target, int soundId, int deltaX, int deltaY) {
        this.delay = delay;
        this.duration = duration;
        startTime = System.currentTimeMillis();
        this.target = target;
        this.soundId = soundId;
        startX = this.target.bounds.x;
        startY = this.target.bounds.y;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public final void update() {
        int elapsed = (int) (System.currentTimeMillis() - startTime - delay);
        if (elapsed > duration) {
            if (soundId > 0) {
                MidiSound.play(soundId, false);
            }
            BaseScreen.removeTween(this);
            target.bounds.x = (short) (startX + deltaX);
            target.bounds.y = (short) (startY + deltaY);
        } else if (elapsed > 0) {
            // Multiplying before dividing keeps precision: deltaX 40, duration 200 and elapsed 50
            // give startX + 10.
            target.bounds.x = (short) (startX + elapsed * deltaX / duration);
            target.bounds.y = (short) (startY + (elapsed * deltaY) / duration);
        }
    }
}
