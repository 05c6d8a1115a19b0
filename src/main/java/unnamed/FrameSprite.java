/*
 * Draws one frame of an AnimationData bank as a layout item. The constructor sizes the bounds to
 * that frame, and each paint clips the frame to the camera viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameSprite extends Item {

    public int frame = 0;
    public AnimationData animation;
    /**
     * All instances share this array, and each paint refills it, so it holds only the viewport of
     * the latest paint.
     */
    public static int[] clipRect = new int[4];

    public FrameSprite(AnimationData bank, int frame) {
        this.animation = bank;
        this.frame = frame;
        super.bounds.width = this.animation.widthOf(this.frame);
        super.bounds.height = this.animation.height(this.frame);
    }

    public void paint(Graphics g) {
        clipRect[0] = CameraBase.viewport.x;
        clipRect[1] = CameraBase.viewport.y;
        clipRect[2] = CameraBase.viewport.width;
        clipRect[3] = CameraBase.viewport.height;
        animation.paint(g, frame, super.bounds.x, super.bounds.y, clipRect);
    }
}
