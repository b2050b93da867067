// Working replacement for android-gif-drawable (pl.droidsonroids.gif.GifDrawable), whose served build needs a
// native decoder (ARM only) that can't load here. It decodes the whole GIF (GIF87a/89a: LZW, palettes,
// transparency, interlace, frame disposal) into frames in Java and plays them with their delays, starting at
// once, like the library; a set loop count stops it on the last frame and tells the listeners.
package pl.droidsonroids.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class GifDrawable extends Drawable implements Animatable {
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int width;
	private int height;
	private int current;
	/**
	 * Stays 0, looping forever, unless setLoopCount is called: the decoder reads no loop count
	 * from the file, whereas the library plays the file's own count.
	 */
	private int loopCount;
	private int loopsDone;
	private boolean running;
	private boolean recycled;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!running || recycled) {
				return;
			}
			if (current == frames.size() - 1) {
				loopsDone++;
				if (loopCount > 0 && loopsDone >= loopCount) {
					running = false;
					notifyCompleted();
					return;
				}
				current = 0;
				notifyCompleted();
				if (!running) {
					return;
				}
			} else {
				current++;
			}
			invalidateSelf();
			scheduleNext();
		}
	};

	public GifDrawable(Resources res, int id) throws IOException {
		this(res.openRawResource(id));
	}

	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		this(assets.open(assetName));
	}

	private GifDrawable(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		new Decoder(out.toByteArray()).decode();
		if (frames.isEmpty()) {
			throw new IOException("no GIF frames");
		}
		start();
	}

	private void notifyCompleted() {
		for (AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
			listener.onAnimationCompleted(loopsDone - 1);
		}
	}

	private void scheduleNext() {
		handler.removeCallbacks(nextFrame);
		if (frames.size() > 1) {
			handler.postAtTime(nextFrame, SystemClock.uptimeMillis() + delays.get(current));
		}
	}

	@Override
	public void start() {
		if (running || recycled) {
			return;
		}
		running = true;
		scheduleNext();
	}

	@Override
	public void stop() {
		running = false;
		handler.removeCallbacks(nextFrame);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/** Back to the first frame and plays again. */
	public void reset() {
		stop();
		current = 0;
		loopsDone = 0;
		invalidateSelf();
		start();
	}

	public void recycle() {
		stop();
		recycled = true;
		for (Bitmap frame : frames) {
			frame.recycle();
		}
	}

	public boolean isRecycled() {
		return recycled;
	}

	public void seekToFrame(int frameIndex) {
		// Clamps an out-of-range index here; the library throws on a negative index.
		current = Math.max(0, Math.min(frameIndex, frames.size() - 1));
		invalidateSelf();
		if (running) {
			scheduleNext();
		}
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!recycled) {
			canvas.drawBitmap(frames.get(current), null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/** Reads the GIF blocks and adds one composed frame per image. */
	private class Decoder {
		private final byte[] data;
		private int pos;

		Decoder(byte[] data) {
			this.data = data;
		}

		private int u8() throws IOException {
			if (pos >= data.length) {
				throw new IOException("truncated GIF");
			}
			return data[pos++] & 0xff;
		}

		private int u16() throws IOException {
			return u8() | (u8() << 8);
		}

		private int[] palette(int size) throws IOException {
			int[] colors = new int[size];
			for (int i = 0; i < size; i++) {
				colors[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
			}
			return colors;
		}

		private byte[] subBlocks() throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int size;
			while ((size = u8()) != 0) {
				if (pos + size > data.length) {
					throw new IOException("truncated GIF");
				}
				out.write(data, pos, size);
				pos += size;
			}
			return out.toByteArray();
		}

		void decode() throws IOException {
			if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
				throw new IOException("not a GIF");
			}
			pos = 6;
			width = u16();
			height = u16();
			int packed = u8();
			pos += 2;
			int[] globalPalette = (packed & 0x80) != 0 ? palette(2 << (packed & 7)) : null;
			int[] canvas = new int[width * height];
			int[] saved = null;
			int delay = 100;
			int transparent = -1;
			int disposal = 0;
			int prevDisposal = 0;
			int[] prevRect = null;
			while (pos < data.length) {
				int block = u8();
				if (block == 0x3B) {
					break;
				} else if (block == 0x21) {
					int label = u8();
					byte[] ext = subBlocks();
					if (label == 0xF9 && ext.length >= 4) {
						disposal = (ext[0] >> 2) & 7;
						transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
						int d = ((ext[1] & 0xff) | ((ext[2] & 0xff) << 8)) * 10;
						delay = d < 20 ? 100 : d;
					}
				} else if (block == 0x2C) {
					int ix = u16();
					int iy = u16();
					int iw = u16();
					int ih = u16();
					int flags = u8();
					int[] colors = (flags & 0x80) != 0 ? palette(2 << (flags & 7)) : globalPalette;
					int minCodeSize = u8();
					byte[] indices = lzw(subBlocks(), minCodeSize, iw * ih);
					if (prevRect != null && prevDisposal == 2) {
						fill(canvas, prevRect, 0);
					} else if (prevDisposal == 3 && saved != null) {
						System.arraycopy(saved, 0, canvas, 0, canvas.length);
					}
					saved = disposal == 3 ? canvas.clone() : null;
					boolean interlaced = (flags & 0x40) != 0;
					for (int row = 0; row < ih; row++) {
						int y = iy + (interlaced ? interlacedRow(row, ih) : row);
						if (y >= height) {
							continue;
						}
						for (int col = 0; col < iw; col++) {
							int x = ix + col;
							int index = indices[row * iw + col] & 0xff;
							if (x < width && index != transparent && colors != null && index < colors.length) {
								canvas[y * width + x] = colors[index];
							}
						}
					}
					frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
					delays.add(delay);
					prevDisposal = disposal;
					prevRect = new int[] { ix, iy, iw, ih };
					disposal = 0;
					transparent = -1;
					delay = 100;
				} else {
					break;
				}
			}
		}

		private int interlacedRow(int row, int ih) {
			int pass1 = (ih + 7) / 8;
			int pass2 = (ih + 3) / 8;
			int pass3 = (ih + 1) / 4;
			if (row < pass1) {
				return row * 8;
			}
			row -= pass1;
			if (row < pass2) {
				return 4 + row * 8;
			}
			row -= pass2;
			if (row < pass3) {
				return 2 + row * 4;
			}
			return 1 + (row - pass3) * 2;
		}

		private void fill(int[] canvas, int[] rect, int color) {
			for (int y = rect[1]; y < Math.min(height, rect[1] + rect[3]); y++) {
				for (int x = rect[0]; x < Math.min(width, rect[0] + rect[2]); x++) {
					canvas[y * width + x] = color;
				}
			}
		}

		/** Variable-length LZW as GIF uses it; missing pixels stay index 0. */
		private byte[] lzw(byte[] in, int minCodeSize, int count) {
			byte[] out = new byte[count];
			int clear = 1 << minCodeSize;
			int end = clear + 1;
			short[] prefix = new short[4096];
			byte[] suffix = new byte[4096];
			byte[] stack = new byte[4097];
			for (int i = 0; i < clear; i++) {
				suffix[i] = (byte) i;
			}
			int codeSize = minCodeSize + 1;
			int next = clear + 2;
			int prev = -1;
			int first = 0;
			int bits = 0;
			int datum = 0;
			int read = 0;
			int n = 0;
			while (n < count) {
				while (bits < codeSize && read < in.length) {
					datum |= (in[read++] & 0xff) << bits;
					bits += 8;
				}
				if (bits < codeSize) {
					break;
				}
				int code = datum & ((1 << codeSize) - 1);
				datum >>>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					next = clear + 2;
					prev = -1;
					continue;
				}
				if (code == end) {
					break;
				}
				if (prev == -1) {
					if (code >= clear) {
						break;
					}
					out[n++] = suffix[code];
					prev = code;
					first = code;
					continue;
				}
				int inCode = code;
				int top = 0;
				if (code >= next) {
					stack[top++] = (byte) first;
					code = prev;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (next < 4096) {
					prefix[next] = (short) prev;
					suffix[next] = (byte) first;
					next++;
					if (next == (1 << codeSize) && codeSize < 12) {
						codeSize++;
					}
				}
				prev = inCode;
				while (top > 0 && n < count) {
					out[n++] = stack[--top];
				}
			}
			return out;
		}
	}
}
