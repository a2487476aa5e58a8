package photo.slideshow.object;

/**
 * Image window inside a frame, in pixels.
 */
public class FramePointSet {
	public int left, top, width, height;
}
