/*
 * Small working replacement for Ringdroid's CheapSoundFile (not served on Maven Central): Debian's
 * ffprobe reads the track's sample rate and samples per frame, and Debian's ffmpeg copies a span
 * of frames into a file of the same kind.
 */
package com.ringdroid.soundfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheapSoundFile {

	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	private String mPath;
	private int mSampleRate, mSamplesPerFrame;

	/**
	 * The progress listener is never called here, unlike Ringdroid's, which reports while reading.
	 */
	public static CheapSoundFile create(String fileName, ProgressListener progressListener)
			throws FileNotFoundException, IOException {
		CheapSoundFile file = new CheapSoundFile();
		file.mPath = fileName;
		// The first packet's duration in seconds times the rate gives the samples in a frame
		Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "a:0",
				"-read_intervals", "%+#1", "-show_entries", "stream=sample_rate:packet=duration_time",
				"-of", "default=nw=1", fileName).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		double frameSeconds = 0;
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("sample_rate="))
				file.mSampleRate = Integer.parseInt(line.substring(12));
			else if (line.startsWith("duration_time="))
				frameSeconds = Double.parseDouble(line.substring(14));
		}
		in.close();
		file.mSamplesPerFrame = (int) Math.round(frameSeconds * file.mSampleRate);
		return file;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		double frameSeconds = (double) mSamplesPerFrame / mSampleRate;
		try {
			new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-y", "-ss",
					String.valueOf(startFrame * frameSeconds), "-i", mPath, "-t",
					String.valueOf(numFrames * frameSeconds), "-c", "copy", outputFile.getPath())
					.inheritIO().start().waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
