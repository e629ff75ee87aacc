import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** A save file: a record store of its own, its bytes in record 1. */
public final class SaveFile {
	private final String name;
	private RecordStore store;
	private ByteArrayOutputStream output;

	public SaveFile(String name) {
		this.name = name;
	}

	public final void open() throws Exception {
		store = RecordStore.openRecordStore(name, true);
	}

	public final DataInputStream openInput() throws Exception {
		// Record ids start at 1.
		return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
	}

	/** What is written is stored by close(). */
	public final DataOutputStream openOutput() {
		output = new ByteArrayOutputStream();
		return new DataOutputStream(output);
	}

	public final void close() throws Exception {
		try {
			if (output != null) {
				byte[] bytes = output.toByteArray();
				output = null;
				// A fresh store has no record, so the first close adds record 1; later ones
				// overwrite it.
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			}
		} finally {
			// Closed even when storing fails.
			store.closeRecordStore();
		}
	}

	/** Whether the game has made its stores before. */
	public static final boolean exists() {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			// Only the store named "rms.bin" counts.
			if (names[i].equals("rms.bin")) {
				return true;
			}
		}
		return false;
	}

	public static final void create(String name, int records) throws Exception {
		RecordStore created = RecordStore.openRecordStore(name, true);
		for (int i = 0; i < records; i++) {
			// Empty records so their ids already exist.
			created.addRecord(new byte[0], 0, 0);
		}
		created.closeRecordStore();
	}

	/** Gives each of the four slots that has no record the empty-slot label. */
	public static final void initialize() throws Exception {
		for (int slot = 0; slot < 4; slot++) {
			SaveFile file = new SaveFile("" + slot);
			file.open();
			if (file.store.getNumRecords() == 0) {
				// Written only to a slot with no record yet, so saves are kept.
				file.openOutput().writeUTF("-------------------");
			}
			file.close();
		}
	}
}
