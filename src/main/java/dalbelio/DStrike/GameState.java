/*
 * Keeps the records table and the saved level and score in record 1 of one RecordStore. save
 * writes each name as UTF and each score as an int, then the level and the score, and load reads
 * them back in that same order. Every failure in either is swallowed, so when nothing is stored,
 * load leaves the defaults: empty names, zero scores and level 0.
 */
package dalbelio.DStrike;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The records table and the saved progress, kept together in record 1 of one RecordStore.
 */
public class GameState {
	private static final String STORE = "DStrike";
	/**
	 * Nine rows, 0 through lastRecordIndex.
	 */
	public String[] names = new String[Resources.lastRecordIndex + 1];
	public int[] scores = new int[Resources.lastRecordIndex + 1];
	public int savedScore = 0;
	private int savedLevel = 0;

	public GameState() {
		for (int i = 0; i < this.names.length; ++i) {
			this.names[i] = "";
		}
	}

	public void load() {
		try {
			final RecordStore store = RecordStore.openRecordStore(GameState.STORE, true);
			if (store.getNumRecords() > 0) {
				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < this.names.length; ++i) {
					this.names[i] = in.readUTF();
					this.scores[i] = in.readInt();
				}
				this.savedLevel = in.readInt();
				this.savedScore = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	public void save() {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < this.names.length; ++i) {
				out.writeUTF(this.names[i]);
				out.writeInt(this.scores[i]);
			}
			out.writeInt(this.savedLevel);
			out.writeInt(this.savedScore);
			final byte[] data = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore(GameState.STORE, true);
			// The first save adds record 1; later saves overwrite it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * The level to continue from, 0 when none is saved.
	 */
	public int getSavedLevel() {
		return this.savedLevel;
	}

	/**
	 * Takes the level from Resources.level at the time of the call, then writes everything.
	 */
	public void saveProgress(final int score) {
		this.savedLevel = Resources.level;
		this.savedScore = score;
		this.save();
	}
}
