/*
 * Plays background music through a shared MusicPlayer and sound effects through one reusable
 * Player. init must be called before getInstance. Tracks 2, 3, 5, 6 and 8 are followed by track id
 * + 10: playBgm preloads it, and update, called once per frame, watches the media time and swaps
 * it in. The volume is kept in a static field and applied to every player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

	// Media time (microseconds) at which tracks 2, 3, 5, 6 and 8 hand over to track id + 10
	private static final long[] switchTimes = new long[]{0, 0, 13000000, 3000000, 0, 7000000, 5000000, 0, 9000000};
	/**
	 * Chooses which comparison update uses to decide when to swap.
	 */
	private boolean switchReady = true;
	/**
	 * Set by playBgm so that update checks the starting position once.
	 */
	private boolean bgmStarted = false;
	private static SoundManager instance;
	private static MusicPlayer bgmPlayer;
	private Player pendingBgmPlayer;
	private Player sePlayer;
	private static int volume = 100;
	private boolean bgmEnabled = true;
	private boolean seEnabled = true;
	private VolumeControl volumeControl;
	public int currentBgm;
	private int lastSeId;
	private int frameCounter;

	public static void init() {
		instance = new SoundManager();
	}

	public static SoundManager getInstance() {
		return instance;
	}

	/**
	 * Returns early when music is off, absent or closed.
	 */
	public final void update() {
		if (!bgmEnabled) return;
		if (bgmPlayer == null) return;
		if (bgmPlayer.player.getState() == Player.CLOSED) return;

		bgmPlayer.processState();

		switch (currentBgm) {
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
			// Skips the first 11 calls after playBgm, so the player has time to start.
			if (frameCounter++ <= 10) break;
			if (bgmPlayer.player.getState() == Player.STARTED && bgmStarted && bgmPlayer.player.getMediaTime() > 0) {

				bgmStarted = false;

				// An unknown duration or a media time of at most 2000 selects the scaled
				// comparison.
				if (bgmPlayer.player.getDuration() == -1) {
					switchReady = true;
				} else if (bgmPlayer.player.getMediaTime() <= 2000) {
					switchReady = true;
				} else {
					switchReady = false;
				}
			}

			if (switchReady) {
				// Example with track 3: scaled, 3000 minus the media time must drop below 1000.
				// Unscaled, 3,000,000 minus it must drop below 1,000,000. After the swap,
				// currentBgm is 13, which the switch ignores.
				if (switchTimes[currentBgm] / 1000 - bgmPlayer.player.getMediaTime() < 1000) prepareBgm(currentBgm, true);
			} else {
				if (switchTimes[currentBgm] - bgmPlayer.player.getMediaTime() < 1000000) prepareBgm(currentBgm, true);
			}
			break;
		default:
			break;
		}
	}

	public static void stopBgm() {
		if (bgmPlayer != null) {

			bgmPlayer.closePlayer();
			bgmPlayer = null;
		}
		// The preloaded follow-on track goes with it; after a handover it is the player just closed.
		if (instance != null && instance.pendingBgmPlayer != null) {
			instance.pendingBgmPlayer.close();
			instance.pendingBgmPlayer = null;
		}
	}

	public final void stopSe() {
		if (sePlayer != null) {
			sePlayer.close();
			sePlayer = null;
		}
	}

	public final void playBgm(int id, boolean loop) {
		if (!bgmEnabled) return;

		try {
			// Closes the old track and its preloaded follow-on before the new one starts.
			stopBgm();

			bgmPlayer = new MusicPlayer();

			final InputStream resourceAsStream =
					Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer().append("/Sound/bgm/bgm_").append(id).append(".mid").toString());
			bgmPlayer.setPlayer(Manager.createPlayer(resourceAsStream, "audio/midi"));

			// Arms the one-time check in update, and the zeroed frameCounter restarts its delay.
			bgmStarted = true;
			prepareBgm(id, false);
			bgmPlayer.looping = loop;

			MusicPlayer.volume = volume;
			currentBgm = id;
			frameCounter = 0;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With switchNow it swaps in the preloaded player. Otherwise it preloads track id + 10 for the
	 * switching tracks and does nothing for the rest.
	 */
	private void prepareBgm(int id, boolean switchNow) {
		if (switchNow) {

			// The follow-on always loops, whatever flag the first track was given.
			bgmPlayer.player.close();
			bgmPlayer.setPlayer(pendingBgmPlayer);
			bgmPlayer.looping = true;

			MusicPlayer.volume = volume;
			// Moving past the switching ids stops update from swapping again.
			currentBgm = id + 10;
			return;
		}

		switch (id) {
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
			try {
				pendingBgmPlayer =
						Manager.createPlayer(
								Runtime.getRuntime().getClass()
										.getResourceAsStream(new StringBuffer().append("/Sound/bgm/bgm_").append(id + 10).append(".mid").toString()),
								"audio/midi");
			} catch (final Exception e) {
				e.printStackTrace();
				return;
			} {
				return;
			}
		}
	}

	public final void playSe(int id, boolean loop) {
		if (!seEnabled) return;

		try {
			// A repeat of the same id reuses the player and keeps the loop count it was created
			// with.
			if (lastSeId != id || sePlayer == null) {
				stopSe();
				sePlayer =
						Manager.createPlayer(
								Runtime.getRuntime().getClass()
										.getResourceAsStream(new StringBuffer().append("/Sound/se/se_").append(id).append(".wav").toString()),
								"audio/x-wav");
				sePlayer.prefetch();

				volumeControl = (VolumeControl) sePlayer.getControl("VolumeControl");
				volumeControl.setLevel(volume);

				// -1 loops forever, and 1 plays once.
				sePlayer.setLoopCount(loop ? -1 : 1);
			}

			// Rewinding makes a repeat call restart the effect from the beginning.
			sePlayer.setMediaTime(0);
			sePlayer.start();

			lastSeId = id;
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		} {
			return;
		}
	}

	public final void setVolume(int level) {
		// Stored statically so players created later pick up the level.
		volume = level;

		try {
			if (bgmPlayer != null && bgmPlayer.player != null && bgmPlayer.player.getState() != Player.CLOSED) {
				volumeControl = (VolumeControl) bgmPlayer.player.getControl("VolumeControl");
				volumeControl.setLevel(volume);
			}

			if (sePlayer != null && sePlayer.getState() != Player.CLOSED) {
				volumeControl = (VolumeControl) sePlayer.getControl("VolumeControl");
				volumeControl.setLevel(volume);
			}

			if (pendingBgmPlayer != null && pendingBgmPlayer.getState() != Player.CLOSED) {
				volumeControl = (VolumeControl) pendingBgmPlayer.getControl("VolumeControl");
				volumeControl.setLevel(volume);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} {
			return;
		}
	}

	public final void setBgmEnabled(boolean b) {
		bgmEnabled = b;
	}

	public final void setSeEnabled(boolean b) {
		seEnabled = b;
	}

	/**
	 * Returns the player's state, or 0, the value of Player.CLOSED, when there is no player.
	 */
	public static int getBgmState() {
		if (bgmPlayer != null) {

			if (bgmPlayer.player != null) {
				return bgmPlayer.player.getState();
			}
			return 0;
		}
		return 0;
	}
}
