/*
 * Caches sprites by name so repeated loads share one Sprite and read its resource once; unload or
 * clearCache makes the next load read it anew.
 */
import java.util.Hashtable;

/** Keeps the sheets loaded, by name. */
public final class SheetLoader {
	private static final Hashtable cache = new Hashtable();

	public static final Sprite load(String name) throws Exception {
		Sprite sprite = (Sprite) cache.get(name);
		if (sprite == null) {
			sprite = new Sprite(name);
			cache.put(name, sprite);
		}
		return sprite;
	}

	public static final void unload(Sprite sprite) {
		cache.remove(sprite.name);
	}

	public static final void clearCache() {
		cache.clear();
	}
}
