/*
 * Lazily packs the first three entries of l, each capped at 255, into a 0xRRGGBB int cached in
 * color, so 255, 128 and 0 give 0xFF8000.
 */
package viva.reader.magazine.oldmag;

public class ZineColor extends ZineObjectSimple {

	int red, green, blue;
	int color=-1;
	public ZineColor() {
		
	}

	private void setRgb(int r, int g, int b) {
		if (r > 255) {
			r = 255;
		}

		if (g > 255) {
			g = 255;
		}

		if (b > 255) {
			b = 255;
		}

		red = r;
		green = g;
		blue = b;
		color = (red << 16 | green << 8 | blue);
	}

	public int getColor() {
		if(color==-1){
			setRgb(l[0], l[1], l[2]);
			l = null;
		}
		return color;
	}
}
