/*
 * Drives MainActivity under Robolectric, one user task per test. Each test starts the activity
 * through a controller, acts on its views, dialogs and callbacks, and then polls the main looper.
 * That polling runs the tasks that engine and recorder threads post back. The helpers share the
 * controller and main fields: tone writes test WAVs, pick answers the file picker, and press
 * clears the click debounce. Static state is reset before each test, and any activity still alive
 * is destroyed after it.
 */
package com.pellera.santavoice.christmas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import lib.toolkit.voice.core.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's tasks, each from the start as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so leave() can take an activity the test left running through its lifecycle.
	 */
	ActivityController<MainActivity> controller;
	MainActivity                     main;

	@Before
	public void newProcess (){
		// AudioSelection fills this static only when it is null, so clearing it makes each test
		// read preferences afresh, as a new process would.
		AppPreferences.instance = null;
	}

	@After
	public void leave (){
		// Tests that destroyed the activity themselves are skipped, so the lifecycle is not run
		// twice.
		if ( controller != null && !main.isDestroyed () ) controller.pause ().stop ().destroy ();
	}

	MainActivity start ( Intent intent ){
		// setup() creates, starts and resumes the activity, so onCreate's work has begun before
		// the test acts.
		controller = Robolectric.buildActivity ( MainActivity.class, intent ).setup ();
		return main = controller.get ();
	}

	/** Runs the UI's queue until the condition holds, then once more for what was posted with it. */
	static void waitFor ( BooleanSupplier condition ) throws InterruptedException {
		// Up to 1000 tries of 10 ms, about 10 s, before failing. Each try idles the main looper so
		// the runnables posted from other threads run.
		for ( int tries = 0; !condition.getAsBoolean (); tries++ ){
			assertTrue ( "timed out", tries < 1000 );
			Thread.sleep ( 10 );
			shadowOf ( Looper.getMainLooper () ).idle ();
		}
		// One more sleep and idle, so a task posted just after the condition turned true, such as
		// the play icon change, has run before the asserts.
		Thread.sleep ( 20 );
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	/**
	 * Idling after the click lets the listener's effects, such as a dismiss or a started intent,
	 * settle.
	 */
	static void click ( Dialog dialog, int button ){
		((AlertDialog) dialog).getButton ( button ).performClick ();
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	/** A 16-bit mono WAV of a sine tone. */
	static File tone ( String name, double seconds, double hz ) throws Exception {
		File wav = new File ( RuntimeEnvironment.getApplication ().getCacheDir (), name );
		// Samples at 44100 Hz: 1 s gives 44100 samples, 88200 data bytes and a RIFF size of 36 +
		// 88200 = 88236.
		int  n   = (int) ( 44100 * seconds );
		try ( DataOutputStream out = new DataOutputStream ( new FileOutputStream ( wav ))){
			// WAV fields are little-endian but DataOutputStream writes big-endian, so every number
			// is byte-reversed.
			out.writeBytes ( "RIFF" ); out.writeInt ( Integer.reverseBytes ( 36 + 2 * n )); out.writeBytes ( "WAVEfmt " );
			// fmt chunk of 16 bytes, PCM format 1, one channel.
			out.writeInt ( Integer.reverseBytes ( 16 )); out.writeShort ( Short.reverseBytes ( (short) 1 )); out.writeShort ( Short.reverseBytes ( (short) 1 ));
			// Sample rate and byte rate: 44100 samples of 2 bytes give 88200 bytes per second.
			out.writeInt ( Integer.reverseBytes ( 44100 )); out.writeInt ( Integer.reverseBytes ( 88200 ));
			// Block align of 2 bytes and 16 bits per sample.
			out.writeShort ( Short.reverseBytes ( (short) 2 )); out.writeShort ( Short.reverseBytes ( (short) 16 ));
			out.writeBytes ( "data" ); out.writeInt ( Integer.reverseBytes ( 2 * n ));
			// Amplitude 16000 keeps the sine well inside the 16-bit range.
			for ( int i = 0; i < n; i++ ) out.writeShort ( Short.reverseBytes ( (short) ( 16000 * Math.sin ( 2 * Math.PI * hz * i / 44100 ))));
		}
		return wav;
	}

	/** Starts the app with a tone loaded, as a user who picked it. */
	MainActivity startWithTone ( double seconds ) throws Exception {
		start ( null );
		pick ( Uri.fromFile ( tone ( "tone.wav", seconds, 440 )));
		waitFor ( () -> main.state == 2 && main.soundDuration > 0 );
		return main;
	}

	void pick ( Uri uri ) throws InterruptedException {
		// The load button must start an ACTION_PICK, which the test then answers itself.
		main.onClickLoadAudio ( null );
		Intent picker = shadowOf ( main ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_PICK, picker.getAction () );
		// Cleared before the result arrives, so a wait on soundDuration > 0 is met only by the new
		// load and not by the previous sound.
		main.soundDuration = 0;
		// Delivers the picked URI to onActivityResult as the picker would.
		shadowOf ( main ).receiveResult ( picker, Activity.RESULT_OK, new Intent ().setData ( uri ));
	}

	void press ( View view ) throws InterruptedException {
		// Zeroing the last-click times keeps the buttons' debounce from dropping a quick second
		// press.
		main.lastPlayClick = main.lastSaveClick = main.lastShareClick = 0L;
		view.performClick ();
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	int playIcon (){
		// The resource id the drawable was made from tells play from pause.
		return shadowOf ( main.playPauseButton.getDrawable () ).getCreatedFromResId ();
	}

	/** The launch shows the controls and effects, raises a low music volume and puts it back. */
	@Test
	public void startShowsTheEffectsAndKeepsTheVolume () throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication ().getSystemService ( AudioManager.class );
		// A low volume of 3: the start should raise it to 10, and destroy should put 3 back.
		audio.setStreamVolume ( AudioManager.STREAM_MUSIC, 3, 0 );
		start ( null );
		Spinner effects = main.findViewById ( R.id.spinner1 );
		// Eleven effects, with DRUNK last at index 10.
		assertEquals ( 11, effects.getAdapter ().getCount () );
		assertEquals ( "DRUNK", effects.getAdapter ().getItem ( 10 ).toString () );
		assertEquals ( View.INVISIBLE, main.loadingOverlay.getVisibility () );
		assertEquals ( 10, audio.getStreamVolume ( AudioManager.STREAM_MUSIC ));
		controller.pause ().stop ().destroy ();
		assertEquals ( 3, audio.getStreamVolume ( AudioManager.STREAM_MUSIC ));
		assertFalse ( main.fmodThread.isAlive () );
	}

	/** Record, a loud voice, Done: the WAV is written, loaded, and back at the next start. */
	@Test
	public void recordWritesTheVoiceAndLoadsIt () throws Exception {
		// Fills each 16-bit little-endian sample's high byte with 100 or -100, switching every 32
		// bytes, so every 16 samples. This gives a loud square wave of about ±25600.
		ShadowAudioRecord.setSource ( new ShadowAudioRecord.AudioRecordSource (){
			@Override public int readInByteArray ( byte[] data, int offset, int size, boolean blocking ){
				for ( int i = offset; i < offset + size; i += 2 ) data[i + 1] = (byte) ( i % 64 < 32 ? 100 : -100 );
				return size;
			}
		});
		start ( null );
		main.onClickRecord ( null );
		AlertDialog speak = (AlertDialog) ShadowDialog.getLatestDialog ();
		assertTrue ( speak.isShowing () );
		// About 1.5 s of capture, so the loaded length is checked between 1200 and 2500 ms.
		Thread.sleep ( 1500 );
		shadowOf ( Looper.getMainLooper () ).idle ();
		// The loud input must drive the meter past half.
		assertTrue ( main.progressView.percent > 50 );
		// Done goes through DoneSpeakingListener, which stops the recording and loads it.
		click ( speak, DialogInterface.BUTTON_POSITIVE );
		waitFor ( () -> main.state == 2 && main.soundDuration > 0 );
		File wav = new File ( main.getFilesDir (), "santavoice.wav" );
		assertEquals ( wav.getAbsolutePath (), main.audioSource.currentPath );
		assertTrue ( main.soundDuration > 1200 && main.soundDuration < 2500 );
		ByteBuffer header = ByteBuffer.wrap ( Files.readAllBytes ( wav.toPath () )).order ( ByteOrder.LITTLE_ENDIAN );
		// stop() must have filled in the RIFF size as file length minus 8.
		assertEquals ( wav.length () - 8, header.getInt ( 4 ));
		// The data size is the file length minus the 44-byte header.
		assertEquals ( wav.length () - 44, header.getInt ( 40 ));
		// Offset 22 holds the channel count, mono here, and offset 34 holds the bits per sample.
		assertEquals ( 1, header.getShort ( 22 ));
		assertEquals ( 16, header.getShort ( 34 ));
		assertEquals ( View.INVISIBLE, main.loadingOverlay.getVisibility () );
		assertFalse ( speak.isShowing () );

		controller.pause ().stop ().destroy ();
		// A fresh start must reload the last path kept in the preferences.
		start ( null );
		waitFor ( () -> main.state == 2 );
		assertEquals ( wav.getAbsolutePath (), main.audioSource.currentPath );
	}

	/** Play/pause plays the sound to its end, or stops it at once, and shows which. */
	@Test
	public void playAndStop () throws Exception {
		startWithTone ( 1 );
		press ( main.playPauseButton );
		waitFor ( () -> main.playing );
		assertEquals ( android.R.drawable.ic_media_pause, playIcon () );
		long begin = System.currentTimeMillis ();
		waitFor ( () -> !main.playing );
		assertEquals ( android.R.drawable.ic_media_play, playIcon () );
		long played = System.currentTimeMillis () - begin;
		// A 1 s tone played to its end takes between 850 and 2500 ms, allowing for start-up and
		// polling.
		assertTrue ( played + " ms", played > 850 && played < 2500 );

		press ( main.playPauseButton );
		waitFor ( () -> main.playing );
		press ( main.playPauseButton );
		begin = System.currentTimeMillis ();
		waitFor ( () -> !main.playing );
		// A second press stops the playback at once, within 700 ms.
		assertTrue ( System.currentTimeMillis () - begin < 700 );
	}

	/** Choosing another effect while a sound plays changes it on the fly: DRUNK is slower. */
	@Test
	public void changeTheEffectWhilePlaying () throws Exception {
		startWithTone ( 1 );
		press ( main.playPauseButton );
		waitFor ( () -> main.playing );
		long begin = System.currentTimeMillis ();
		((Spinner) main.findViewById ( R.id.spinner1 )).setSelection ( 10 );
		waitFor ( () -> !main.playing );
		assertEquals ( 10, main.effectIndex );
		assertTrue ( System.currentTimeMillis () - begin > 1150 );
	}

	/** Save, its progress, then the saved dialog naming the WAV; Open, Share and Leave. */
	@Test
	public void saveShowsTheSavedDialog () throws Exception {
		startWithTone ( 1 );
		main.onClickButtonSave ( null );
		// The progress dialog shows at once; the test waits until another dialog becomes the
		// latest one.
		assertTrue ( main.saveProgress.isShowing () );
		waitFor ( () -> ShadowDialog.getLatestDialog () != main.saveProgress );
		assertFalse ( main.saveProgress.isShowing () );
		// The progress reaches 100 before the dialog is dismissed.
		assertEquals ( 100, main.saveProgress.getProgress () );
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog ();
		String message = shadowOf ( saved ).getMessage ().toString ();
		// The message names the file under Music/SantaVoice with a tone_ prefix.
		assertTrue ( message.contains ( "/Music/SantaVoice/tone_" ));
		assertTrue ( message.contains ( main.savedFile.getAbsolutePath () ));
		// More than 80000 bytes of sound past the 44-byte header for the 1 s tone.
		assertTrue ( main.savedFile.length () > 44 + 80000 );

		// Positive is Open, neutral is Share and negative is Leave; the dialog stays up for the
		// first two.
		click ( saved, DialogInterface.BUTTON_POSITIVE );
		Intent open = shadowOf ( main ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_VIEW, open.getAction () );
		assertEquals ( Uri.fromFile ( main.savedFile ), open.getData () );
		click ( saved, DialogInterface.BUTTON_NEUTRAL );
		assertSharesTheSavedFile ();
		click ( saved, DialogInterface.BUTTON_NEGATIVE );
		assertFalse ( saved.isShowing () );
	}

	/** A save folder that can't be made gives the save error, not the saved dialog. */
	@Test
	public void saveWithNoFolder () throws Exception {
		startWithTone ( 1 );
		File music = android.os.Environment.getExternalStoragePublicDirectory ( android.os.Environment.DIRECTORY_MUSIC );
		music.mkdirs ();
		// A plain file named SantaVoice blocks the folder from being made.
		assertTrue ( new File ( music, "SantaVoice" ).createNewFile ());
		main.onClickButtonSave ( null );
		waitFor ( () -> !main.saveProgress.isShowing () );
		assertEquals ( main.getString ( R.string.unable_to_save_audio ), ShadowToast.getTextOfLatestToast () );
		// No saved dialog follows, so the progress dialog stays the latest one.
		assertTrue ( ShadowDialog.getLatestDialog () == main.saveProgress );
	}

	void assertSharesTheSavedFile (){
		Intent chooser = shadowOf ( main ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_CHOOSER, chooser.getAction () );
		// The chooser wraps the send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra ( Intent.EXTRA_INTENT );
		assertEquals ( "audio/wav", share.getType () );
		assertEquals ( Uri.fromFile ( main.savedFile ), share.getParcelableExtra ( Intent.EXTRA_STREAM ));
	}

	/** Share saves, then shares the file at once. */
	@Test
	public void shareSavesThenShares () throws Exception {
		startWithTone ( 1 );
		main.onClickShare ( null );
		waitFor ( () -> !main.saveProgress.isShowing () );
		assertSharesTheSavedFile ();
		assertTrue ( main.savedFile.isFile () );
	}

	/** Cancel during a save leaves no file and no overlay. */
	@Test
	public void cancelASave () throws Exception {
		// A 30 s tone keeps the save running when Cancel is clicked.
		startWithTone ( 30 );
		main.onClickButtonSave ( null );
		click ( main.saveProgress, DialogInterface.BUTTON_NEGATIVE );
		waitFor ( () -> main.loadingOverlay.getVisibility () == View.INVISIBLE );
		assertFalse ( main.savedFile.exists () );
		assertFalse ( main.saveProgress.isShowing () );
	}

	/** A picked file loads; one the engine can't read gives its error, and the former stays. */
	@Test
	public void loadAPickedFile () throws Exception {
		startWithTone ( 1 );
		// Duration in ms: the 1 s tone gives 1000.
		assertEquals ( 1000, main.soundDuration );
		File text = new File ( main.getCacheDir (), "song.mp3" );
		// Text under an .mp3 name, which the engine cannot read.
		Files.write ( text.toPath (), "not a sound".getBytes () );
		pick ( Uri.fromFile ( text ));
		waitFor ( () -> "Unsupported file or audio format.".equals ( ShadowToast.getTextOfLatestToast () ));
		// The revert reloads the former tone, so its 1000 ms comes back.
		waitFor ( () -> main.state == 2 && main.soundDuration == 1000 );
		assertTrue ( main.audioSource.currentPath.endsWith ( "tone.wav" ));
		// A content URI that resolves to no path fails before any load, so the current path never
		// changes.
		pick ( Uri.parse ( "content://media/none/1" ));
		assertEquals ( main.getString ( R.string.unable_to_open_audio ), ShadowToast.getTextOfLatestToast () );
		assertTrue ( main.audioSource.currentPath.endsWith ( "tone.wav" ));
	}

	/** The engine's error codes: 18 for no file, 19 for a file that is no sound; an mp3 loads. */
	@Test
	public void engineErrorCodesAndMp3 () throws Exception {
		startWithTone ( 1 );
		// A direct load of a missing file gives the engine's file-not-found message.
		main.initSound ( "/nonexistent/voice.wav" );
		shadowOf ( Looper.getMainLooper () ).idle ();
		assertEquals ( "File not found.", ShadowToast.getTextOfLatestToast () );
		File mp3 = new File ( main.getCacheDir (), "tone.mp3" );
		// The mp3 comes from the test resources; its decoded length is checked between 450 and 600
		// ms.
		Files.copy ( getClass ().getResourceAsStream ( "/tone.mp3" ), mp3.toPath () );
		pick ( Uri.fromFile ( mp3 ));
		waitFor ( () -> main.state == 2 && main.soundDuration > 0 );
		assertTrue ( main.soundDuration + " ms", main.soundDuration > 450 && main.soundDuration < 600 );
	}

	/** The effects: HELIUM raises a 440 Hz tone, SANTA lowers it, in the saved WAV. */
	@Test
	public void effectsMoveThePitch () throws Exception {
		startWithTone ( 1 );
		// Starting from a 440 Hz tone, effect 1 must rise above 600 Hz and effect 0 must fall
		// below 380 Hz.
		assertTrue ( savedFrequency ( 1 ) > 600 );
		assertTrue ( savedFrequency ( 0 ) < 380 );
	}

	/**
	 * Saves with the given effect and estimates the saved WAV's pitch from its zero crossings.
	 */
	double savedFrequency ( int effect ) throws Exception {
		main.effectIndex = effect;
		// A throwaway view wired to onClickButtonSave, so that press() clears the save debounce
		// before the click.
		press ( new View ( main ){{ setOnClickListener ( main::onClickButtonSave ); }} );
		waitFor ( () -> !main.saveProgress.isShowing () );
		byte[] wav       = Files.readAllBytes ( main.savedFile.toPath () );
		int    crossings = 0;
		// Compares the high bytes of neighbouring little-endian samples, whose sign is the
		// sample's sign, and counts each change as a crossing.
		for ( int i = 44; i + 3 < wav.length; i += 2 )
			if ( ( wav[i + 1] < 0 ) != ( wav[i + 3] < 0 )) crossings++;
		// Two crossings per cycle, over a duration of data bytes divided by 88200. For example,
		// 880 crossings in 88200 bytes give 440 Hz.
		return crossings / 2.0 / (( wav.length - 44 ) / 88200.0 );
	}

	/** Audio that another app shares or views with this one opens at start. */
	@Test
	public void openSharedAudio () throws Exception {
		Uri tone = Uri.fromFile ( tone ( "shared.wav", 0.5, 440 ));
		// An ACTION_SEND with the tone in EXTRA_STREAM must load it: 0.5 s gives 500 ms.
		start ( new Intent ( Intent.ACTION_SEND ).setType ( "audio/wav" ).putExtra ( Intent.EXTRA_STREAM, tone ));
		waitFor ( () -> main.state == 2 );
		assertEquals ( 500, main.soundDuration );
		controller.pause ().stop ().destroy ();
		// An ACTION_VIEW takes the sound from its data URI instead: 0.25 s gives 250 ms.
		start ( new Intent ( Intent.ACTION_VIEW ).setDataAndType ( Uri.fromFile ( tone ( "viewed.wav", 0.25, 440 )), "audio/wav" ));
		waitFor ( () -> main.state == 2 && main.soundDuration == 250 );
		controller.pause ().stop ().destroy ();
		// A send with no stream gives the openfile_error toast.
		start ( new Intent ( Intent.ACTION_SEND ).setType ( "audio/wav" ));
		assertEquals ( main.getString ( R.string.openfile_error ), ShadowToast.getTextOfLatestToast () );
	}

	/** The info dialog. */
	@Test
	public void info (){
		start ( null );
		main.onClickInfo ( null );
		assertEquals ( main.getString ( R.string.infoTitle ), shadowOf ( (AlertDialog) ShadowDialog.getLatestDialog () ).getTitle () );
	}

	/** More apps opens the store, here its web page. */
	@Test
	public void moreApps (){
		start ( null );
		main.onClickMoreApps ( null );
		// The started intent's data must begin with the store's developer web address.
		assertTrue ( shadowOf ( main ).getNextStartedActivity ().getData ().toString ().startsWith ( "https://play.google.com/store/apps/developer" ));
	}

	/**
	 * Calls the engine callback as a finished playback does, then idles the looper so the tasks it
	 * posts run.
	 */
	void playEnded (){
		main.fmodCallback ( 1, 0 );
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	/** After four plays the rating prompt; Rate now opens the store page. */
	@Test
	public void ratingPromptAfterEnoughPlays () throws Exception {
		startWithTone ( 0.2 );
		// The start is moved back 61 s, so the one-minute rule is already met.
		main.startTime -= 61000;
		for ( int play = 1; play <= 4; play++ ){
			final int plays = play;
			press ( main.playPauseButton );
			// Each play must be counted and over before the next press.
			waitFor ( () -> main.finishedPlaybacks == plays && !main.playing );
		}
		waitFor ( () -> ShadowDialog.getLatestDialog () != null );
		Dialog rate = ShadowDialog.getLatestDialog ();
		click ( rate, DialogInterface.BUTTON_POSITIVE );
		// Rate now opens the market: URI built from this package name.
		assertEquals ( "market://details?id=com.pellera.santavoice.christmas", shadowOf ( main ).getNextStartedActivity ().getDataString () );
	}

	/** The rating prompt's rules: a minute after the start, more than three plays, never rated, an hour apart. */
	@Test
	public void ratingPromptRules (){
		start ( null );
		main.startTime -= 61000;
		// Two plays set by hand; the next end makes three, which is not enough.
		main.finishedPlaybacks = 2;
		playEnded ();
		assertNull ( "three plays", ShadowDialog.getLatestDialog () );
		// The fourth end comes too soon after the start.
		main.startTime += 61000;
		playEnded ();
		assertNull ( "too soon after the start", ShadowDialog.getLatestDialog () );
		main.startTime -= 61000;
		// The fifth end comes 3000000 ms, or 50 minutes, after the last prompt, so still within
		// the hour.
		main.settings.prefs.edit ().putLong ( "SantaVoice.rateLastTime", System.currentTimeMillis () - 3000000L ).commit ();
		playEnded ();
		assertNull ( "within the hour", ShadowDialog.getLatestDialog () );
		// 3700000 ms, about 61.7 minutes, is past the hour, so the prompt shows.
		main.settings.prefs.edit ().putLong ( "SantaVoice.rateLastTime", System.currentTimeMillis () - 3700000L ).commit ();
		playEnded ();
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog ();
		click ( rate, DialogInterface.BUTTON_NEGATIVE );
		assertFalse ( rate.isShowing () );
		// Clears the latest dialog, so a null below means no new prompt.
		ShadowDialog.reset ();
		playEnded ();
		// Later keeps the prompt's stored time, so the next end is within the hour again.
		assertNull ( "later: an hour on", ShadowDialog.getLatestDialog () );
		// Rated wins even with an old prompt time.
		main.settings.prefs.edit ().putLong ( "SantaVoice.rateLastTime", 1L ).putBoolean ( "SantaVoice.wasRated", true ).commit ();
		playEnded ();
		assertNull ( "rated", ShadowDialog.getLatestDialog () );
	}

	/** Ads, past their cooldown: a play brings the ads overlay, which goes with no ad; a house-ad result restarts it. */
	@Test
	public void adsAfterAPlayPastTheCooldown () throws Exception {
		start ( null );
		// Rating is switched off, so each end reaches only the ad logic.
		main.settings.prefs.edit ().putBoolean ( "SantaVoice.wasRated", true ).putLong ( "SantaVoice.rateLastTime", 1L ).commit ();
		// Ads last shown 100 s ago: the cooldown is not over and the overlay text stays at
		// processing.
		main.settings.prefs.edit ().putLong ( "electricThunder.lastTimeAD", System.currentTimeMillis () - 100000L ).commit ();
		playEnded ();
		assertEquals ( main.getString ( R.string.processing_audio ), main.progressText.getText ().toString () );
		// 130 s ago: the ads text shows, and with no ad ready the overlay is hidden again.
		main.settings.prefs.edit ().putLong ( "electricThunder.lastTimeAD", System.currentTimeMillis () - 130000L ).commit ();
		playEnded ();
		assertEquals ( main.getString ( R.string.ads_loading ), main.progressText.getText ().toString () );
		assertEquals ( View.INVISIBLE, main.loadingOverlay.getVisibility () );

		assertTrue ( main.isAdCooldownOver () );
		// This house-ad result counts one impression and restarts the cooldown.
		main.onActivityResult ( MainActivity.reqCode_houseAd, Activity.RESULT_OK, new Intent ().putExtra ( "extra_backResult", 1 ));
		assertEquals ( 1, main.adHelper.impressionCount );
		assertFalse ( main.isAdCooldownOver () );
		// This result sets loadState to 4.
		main.onActivityResult ( MainActivity.reqCode_houseAd, Activity.RESULT_OK, new Intent ().putExtra ( "extra_backResult", 3 ));
		assertEquals ( 4, main.adHelper.loadState );
	}

	/** Leaving the app stops a playback and keeps the sound for the next start. */
	@Test
	public void leavingStopsAPlayback () throws Exception {
		startWithTone ( 5 );
		press ( main.playPauseButton );
		waitFor ( () -> main.playing );
		// Pausing and stopping without destroy must end the playback and store the current path.
		controller.pause ().stop ();
		waitFor ( () -> !main.playing );
		assertEquals ( main.audioSource.currentPath, AppPreferences.instance.prefs.getString ( "SantaVoice.lastAudioPath", null ));
	}
}
