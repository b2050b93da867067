// Part of the LiteAV stand-in (com.tencent.ugc): the short-video engine (camera, encoder, decoder, renderer) is
// native and can't run here, and shows no picture. Its stand-in keeps a take's times and writes its files: a video
// is a small plain file that holds only its length, a cover or frame is a plain placeholder picture. What the
// engine reports reaches the app's listeners on the main thread.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class Engine {
	static final int WIDTH = 720;
	static final int HEIGHT = 1280;
	/** How often a running take or process reports, in ms. */
	static final int TICK = 100;
	private static final String LENGTH = "duration_ms=";
	private static Handler main;

	private Engine() {
	}

	static synchronized Handler main() {
		if (main == null || main.getLooper() != Looper.getMainLooper()) {
			main = new Handler(Looper.getMainLooper());
		}
		return main;
	}

	/** Writes a video of the length: the stand-in's plain file. */
	static boolean writeVideo(String path, long durationMs) {
		return write(path, ("LiteAV stand-in video, no picture\n" + LENGTH + durationMs + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The length of a video the stand-in wrote, or -1 for any other file. */
	static long duration(String path) {
		try {
			for (String line : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\n")) {
				if (line.startsWith(LENGTH)) {
					return Long.parseLong(line.substring(LENGTH.length()).trim());
				}
			}
		} catch (IOException | RuntimeException e) {
			// not a video of the stand-in
		}
		return -1;
	}

	/** A frame of a video: a plain placeholder picture. */
	static Bitmap frame() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH / 8, HEIGHT / 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff35607f);
		return bitmap;
	}

	/** Writes a frame as a JPEG picture (a take's cover). */
	static boolean writeFrame(String path) {
		if (!mkdirs(path)) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			return frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean write(String path, byte[] data) {
		if (!mkdirs(path)) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean mkdirs(String path) {
		File dir = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
		return dir != null && (dir.isDirectory() || dir.mkdirs());
	}
}
