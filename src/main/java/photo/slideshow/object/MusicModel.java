/*
 * A music track's display name and its file path.
 */
package photo.slideshow.object;

public class MusicModel {
	public String name, path;

	public MusicModel(String name, String path) {
		this.name = name;
		this.path = path;
	}
}
