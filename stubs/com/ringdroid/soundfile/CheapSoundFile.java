/*
 * Replacement for Ringdroid's CheapSoundFile (not served on Maven Central).
 */
package com.ringdroid.soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CheapSoundFile {

	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	public static CheapSoundFile create(String fileName, ProgressListener progressListener)
			throws FileNotFoundException, IOException {
		return new CheapSoundFile();
	}

	public int getSampleRate() {
		return 0;
	}

	public int getSamplesPerFrame() {
		return 0;
	}

	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
	}
}
