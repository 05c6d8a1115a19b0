/*
 * Wraps one child item, sizes itself to the child, and paints the child with its bounds
 * temporarily replaced by the part lying inside the viewport. update attaches the scene, and an
 * overlay if one is set, to the scene's owner Frame when the viewport is selectable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Viewport extends Item
{
    public Scene scene;
    public Item child;

    public boolean hidden;
    public boolean selectable;
    public boolean locked;

    public Scene overlay;
    public Box savedRect;
    public Box clipRect;

    public Viewport(boolean selectable)
    {
    	hidden = false;
    	this.selectable = false;
    	locked = false;
    	overlay = null;
    	clipRect = new Box(0, 0, 0, 0);
    	this.selectable = selectable;
    }

    /**
     * The menu is kept as the overlay and the viewport is always selectable.
     */
    public Viewport(Scene menu)
    {
    	hidden = false;
    	selectable = false;
    	locked = false;
    	overlay = null;
    	clipRect = new Box(0, 0, 0, 0);
   		overlay = menu;
    	selectable = true;
    }

    public final void layout()
    {
    	// The child is laid out first so its size is final before it is copied.
    	child.layout();
    	bounds.width = child.bounds.width;
    	bounds.height = child.bounds.height;
    }

    public final void paint(Graphics g)
    {
   		// The child's own bounds are swapped for clipRect during painting and restored after, so
   		// the child draws at absolute coordinates inside the visible part.
   		savedRect = child.bounds;
   		clipRect.x = (short) (bounds.x + child.bounds.x);
   		clipRect.y = (short) (bounds.y + child.bounds.y);
   		// Width is cut at the viewport's right edge. Example: bounds x 10 width 50, child x 5
   		// width 100 gives clip x 15 and width 60 - 15 = 45.
   		clipRect.width = (short) ((clipRect.x + child.bounds.width < bounds.x + bounds.width) ? (clipRect.x + child.bounds.width - clipRect.x) : (bounds.x + bounds.width - clipRect.x));
   		clipRect.height = (short) ((clipRect.y + child.bounds.height < bounds.y + bounds.height) ? (clipRect.y + child.bounds.height - clipRect.y) : (bounds.y + bounds.height - clipRect.y));
		child.bounds = clipRect;

    	child.paint(g);
    	child.bounds = savedRect;
    }
    
    public final void update()
    {
       	if (selectable)
       	{
       	    // When selectable, both scene and its owner must be set.
       	    scene.owner.attachScene(scene, this);
       		if (overlay != null)
       	        scene.owner.attachOverlay(overlay);
       	}
    }
}
