/*
 * Loads one media player per named track and keeps at most one playing, with state in static
 * fields shared by all instances. playTrack starts a track from the beginning and stops the
 * previous one. When a looping track ends, playerUpdate restarts it through playTrack unless
 * paused. pause stops playback and remembers a looping current track, and resume restarts it.
 * Track numbers follow the order of the names given to the constructor.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	/**
	 * Parallel to fileExtensions: the format index selects both the extension tried and the MIME
	 * type passed to Manager.
	 */
	private static final String[] mimeTypes = { "audio/midi", "audio/amr", "audio/x-wav" };
	private static final String[] fileExtensions = { ".mid", ".amr", ".wav" };

	private static Player[] players;
	/**
	 * Per track, true when its loop count is above 1; such tracks restart on endOfMedia.
	 */
	private static boolean[] loopFlags;

	private static int trackCount;

	/**
	 * Track now playing, or -1 for none.
	 */
	private static int currentTrack;
	private static int requestedTrack;
	/**
	 * Track that stopActivePlayer should stop; -1 makes that call do nothing.
	 */
	private static int activeTrack;
	/**
	 * Looping track interrupted by pause, replayed by resume; -1 when none.
	 */
	private static int pendingTrack;

	private static boolean paused = false;

	/**
	 * loopCounts must be at least as long as names; only whether each count exceeds 1 matters.
	 */
	public SoundPlayer(String[] names, int[] loopCounts) {
		requestedTrack = -1;
		activeTrack = -1;
		pendingTrack = -1;
		paused = false;
		players = new Player[trackCount = names.length];
		loopFlags = new boolean[trackCount];
		StringBuffer path = new StringBuffer();

		for (int track = 0; track < trackCount; ++track) {
			// Tries .mid, .amr and .wav in turn; a later existing format closes and replaces the
			// player of an earlier one.
			int baseLength = (path.append(names[track])).length();

			for (int format = 0; format < 3; ++format) {
				path.append(fileExtensions[format]);
				if (DataIo.resourceExists(path.toString())) {
					try {
						DataIo.openResource(path.toString());
						loopFlags[track] = loopCounts[track] > 1;
						if (players[track] != null) {
							players[track].close();
						}
						players[track] = Manager.createPlayer(DataIo.getInput(), mimeTypes[format]);
						players[track].addPlayerListener(this);
						players[track].realize();
						players[track].prefetch();
						((VolumeControl) players[track].getControl("VolumeControl")).setLevel(60);
						DataIo.closeInput();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Trims the path back to the bare name before the next extension is appended.
				path.setLength(baseLength);
			}

			path.setLength(0);
		}

		System.gc();
		currentTrack = -1;
	}

	/**
	 * Closes and nulls every player, so tracks cannot play again until a new SoundPlayer is
	 * constructed.
	 */
	public final void stopAll() {
		paused = false;
		stopPlayback();

		for (int track = 0; track < trackCount; ++track) {
			try {
				players[track].stop();
				players[track].close();
				players[track] = null;
			} catch (Exception e) {
			}
		}

		System.gc();
	}

	/**
	 * Asking for the current track does nothing; passing -1 only stops playback. Start failures
	 * are ignored, and the track is still recorded as current.
	 */
	public final void playTrack(int track) {
		if (currentTrack != track) {
			if (currentTrack != -1) {
				stopPlayback();
			}

			requestedTrack = track;
			if (requestedTrack != -1) {
				try {
					players[requestedTrack].setMediaTime(0L);
				} catch (Exception e) {
				}

				try {
					players[requestedTrack].start();
				} catch (Exception e) {
				}

				currentTrack = requestedTrack;
				requestedTrack = -1;
			}
		}
	}

	public final void stopPlayback() {
		activeTrack = currentTrack;
		stopActivePlayer();
	}

	private static void stopActivePlayer() {
		if (activeTrack != -1) {
			try {
				players[activeTrack].stop();
			} catch (Exception e) {
			}

			activeTrack = -1;
			currentTrack = -1;
		}
	}

	/**
	 * Only a looping track is remembered, so a one-shot track cut off by pause is not resumed.
	 */
	public final void pause() {
		paused = true;
		if (currentTrack != -1 && loopFlags[currentTrack]) {
			pendingTrack = currentTrack;
		}

		stopPlayback();
		stopActivePlayer();
		requestedTrack = -1;
	}

	public final void resume() {
		paused = false;
		if (pendingTrack != -1) {
			playTrack(pendingTrack);
			pendingTrack = -1;
		}
	}

	public final void playerUpdate(Player player, String event, Object data) {
		if (event.equals("endOfMedia")) {
			for (int track = 0; track < trackCount; ++track) {
				if (player == players[track] && loopFlags[track] && !paused) {
					// playTrack does nothing while this track is current, so an ended current track
					// is let go first.
					if (currentTrack == track) {
						currentTrack = -1;
					}
					playTrack(track);
				}
			}
		}

	}
}
