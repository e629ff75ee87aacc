import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A sheet of square frames as high as the image, left to right. */
public final class Sprite {
	public final String name;
	private byte[] data;
	private Image image;

	public Sprite(String name) throws Exception {
		this.name = name;
		this.data = Assets.read(name);
	}

	/** Decodes the image if not yet done. */
	public final void prepare() {
		if (image == null) {
			image = Image.createImage(data, 0, data.length);
			data = null;
		}
	}

	public final int itemCount() {
		prepare();
		return image.getWidth() / image.getHeight();
	}

	public final int frameWidth(int frame) {
		prepare();
		return image.getHeight();
	}

	public final int frameHeight(int frame) {
		prepare();
		return image.getHeight();
	}

	public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
		prepare();
		int size = image.getHeight();
		g.drawRegion(image, frame * size, 0, size, size, transform, x, y, anchor & 0xFF);
	}
}
