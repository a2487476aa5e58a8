package photo.slideshow.music.util;

public class videoslideshowutil {
	public void slidenomusic(String imagePattern, String videoPath, String seconds) {
	}

	public void slidewithmusic(String imagePattern, String videoPath, String seconds, String musicPath) {
	}
}
