/*
 * Runs the player module from player.iit under Robolectric, with a VideoView in a real activity as
 * its screen, and drives images, video and audio through it in turn. Time moves only when the main
 * looper is idled, so every idle or idleFor is what lets an animation frame, a prepare or a
 * playback end happen. finished counts the end and stop notices the active client gets, which
 * shows it is told once per playlist. It also shows the notices keep working as other clients are
 * removed.
 */
package iit.media.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import iit.core.controller.android.ToyRunner;
import iit.core.controller.android.Toys;
import iit.data.media.Audio;
import iit.data.media.Image;
import iit.data.media.Video;
import iit.interfaces.media.MultimediaPlayer;
import iit.interfaces.media.Screen;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Increased only by the client lambda, and read after looper idles on the same thread.
	 */
	int finished = 0;

	/**
	 * The player takes Vectors, so this wraps the items in their order.
	 */
	static <T> Vector<T> list(T... items) {
		Vector<T> v = new Vector<T>();
		for (T t : items) v.add(t);
		return v;
	}

	static Image image(String name, int ms) {
		Image i = new Image();
		i.filename = name;
		i.duration = ms;
		return i;
	}

	/**
	 * This moves the main looper's clock on by ms and runs every task that falls due in that time.
	 */
	void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void showsImagesPlaysVideoAndAudioAndTellsTheClient() throws Exception {
		File root = tmp.getRoot();
		new File(root, "media/images").mkdirs();
		for (String name : new String[] { "red.png", "blue.png" }) {
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			// Only pixel (0,0) is coloured; the two files only need to be valid, different PNGs.
			img.setRGB(0, 0, name.startsWith("red") ? 0xff0000 : 0x0000ff);
			ImageIO.write(img, "png", new File(root, "media/images/" + name));
		}
		// The temporary root is app.root, so media paths are resolved under it.
		ToyRunner runner = Toys.run("player.iit", root.getPath(), null);
		MultimediaPlayer player = runner.findModule(MultimediaPlayer.class, true);
		VideoView view = new VideoView(Robolectric.buildActivity(Activity.class).setup().get());
		// The player draws into the Screen's environment, so the view must be given to it before
		// anything is shown.
		runner.findModule(Screen.class, true).setEnvironment(view);
		((Activity) view.getContext()).setContentView(view);
		// earlier is added first and does nothing. It is there so that removing it later can be
		// shown to leave client still being told.
		MultimediaPlayer.Client client = () -> finished++, earlier = () -> { };
		player.addClient(earlier);
		player.addClient(client);

		// Images: a one-shot frame animation; its finish callback fires after the last frame.
		player.showImage(list(image("red.png", 100), image("blue.png", 200)));
		// Showing happens on the main looper, so the background is only set after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		CustomAnimationDrawable animation = (CustomAnimationDrawable) view.getBackground();
		assertEquals(2, animation.getNumberOfFrames());
		assertEquals(200, animation.getDuration(1));
		int[] done = { 0 };
		// The test's own callback, so the count it checks comes only from the animation.
		animation.setOnFinishCallback(() -> done[0]++);
		// The frames last 300 ms in all, so 1000 ms runs the animation to its end.
		idleFor(1000);
		// As a one-shot animation, it stays on its last frame instead of going back to the first.
		assertEquals(animation.getFrame(1), animation.getCurrent());
		assertEquals(1, done[0]);

		// Video: the first item, under app.root.
		Video video = new Video();
		video.filename = "clip.mp4";
		player.playVideo(list(video));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the filename is given; the player builds the path under media/videos of app.root.
		assertEquals(root.getPath() + "/media/videos/clip.mp4", shadowOf(view).getVideoPath());

		// Audio: played under app.root; the client hears of its end, and of a stop.
		String path = root.getPath() + "/media/audios/";
		// The shadow player only plays sources it has info for, so each one gets a duration: 500
		// ms and 300 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path + "one.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path + "two.wav"), new ShadowMediaPlayer.MediaInfo(300, 0));
		Audio audio = new Audio(), second = new Audio();
		audio.filename = "one.wav";
		second.filename = "two.wav";
		player.playAudio(list(audio, second));
		assertTrue(player.isPlaying());
		player.pause();
		assertFalse(player.isPlaying());
		player.resume();
		// 600 ms is past the first item's 500 ms but not past the 800 ms of both, so the second
		// item is now playing.
		idleFor(600);
		// the playlist goes on with its second item, and its end is told once
		assertTrue(player.isPlaying());
		// Nothing is reported when the first item ends, only when the whole playlist does.
		assertEquals(0, finished);
		// This brings the total to 1000 ms, past the 800 ms of both items.
		idleFor(400);
		assertFalse(player.isPlaying());
		assertEquals(1, finished);
		// an earlier client leaving does not silence the active one
		player.removeClient(earlier);
		player.playAudio(list(audio));
		// A stop is reported to the client just like an end, which is the second count.
		player.stop();
		assertEquals(2, finished);

		// Without a client neither the end nor a stop throws.
		player.removeClient(client);
		// With no clients left, neither the end after 600 ms nor the stop may throw, and the count
		// stays at 2.
		player.playAudio(list(audio));
		idleFor(600);
		player.stop();
		assertEquals(2, finished);
	}
}
