/*
 * Abstract screen item attached to an owning Frame; subclasses supply enter, exit, painting and
 * pointer handling, with tick an optional no-op.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene extends Item
{
	public Frame owner;
	
	public abstract void enter();
	public abstract void exit();
	public void tick() {}
	
	public abstract void paint(Graphics g);

	public abstract boolean onPointer(int keys, int code); 
}
