package photo.slideshow.music.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Encodes the slide_%05d pictures into a video with Debian's ffmpeg, each picture shown for the
 * given seconds; with music, the track is cut where the slides end.
 */
public class videoslideshowutil {
	public void slidenomusic(String imagePattern, String videoPath, String seconds) {
		// "-framerate 1/SECONDS" shows one picture per SECONDS: "3" gives 1/3 fps, 3 s a slide.
		encode(videoPath, "-framerate", "1/" + seconds, "-i", imagePattern);
	}

	public void slidewithmusic(String imagePattern, String videoPath, String seconds, String musicPath) {
		// -shortest ends the output with the shorter input, cutting the music where the slides
		// end.
		encode(videoPath, "-framerate", "1/" + seconds, "-i", imagePattern, "-i", musicPath, "-shortest");
	}

	private void encode(String videoPath, String... args) {
		// -nostdin keeps ffmpeg off the app's input; -y overwrites an existing videoPath.
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-y"));
		cmd.addAll(Arrays.asList(args));
		// yuv420p needs even sides, so odd ones get a pixel of padding
		cmd.addAll(Arrays.asList("-vf", "pad=ceil(iw/2)*2:ceil(ih/2)*2,format=yuv420p", videoPath));
		try {
			// Blocks the calling thread until ffmpeg exits.
			new ProcessBuilder(cmd).inheritIO().start().waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
