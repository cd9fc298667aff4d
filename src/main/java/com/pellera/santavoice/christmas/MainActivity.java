/*
 * Records microphone audio to a WAV file, or loads a picked or shared audio file, passes it to a
 * native audio engine, plays it back through the selected voice effect and saves the processed
 * result under Music/SantaVoice. Click handlers post integer commands to commandQueue, and the
 * single fmodThread running commandLoop drains them in order by calling the native methods. The
 * engine reports back through fmodCallback, which updates shared fields (playing, processing,
 * state, soundDuration) and posts UI work with runOnUiThread. Command 0 (engine init) is posted in
 * onCreate ahead of any load, and command 9 in onDestroy shuts the loop down. After playbacks, a
 * rating prompt or an IronSource interstitial may be shown, with a house ad as fallback when the
 * interstitial fails.
 */
package com.pellera.santavoice.christmas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import misc.clock.PlaybackClock;

import lib.toolkit.ads.house.EventReportTask;
import lib.toolkit.ads.house.HouseAdCallback;
import lib.toolkit.ads.house.HouseAdManager;
import lib.toolkit.voice.core.AdTimeoutAction;
import lib.toolkit.voice.core.AppPreferences;
import lib.toolkit.voice.core.AppStorage;
import lib.toolkit.voice.core.AudioSelection;
import lib.toolkit.voice.core.DoneSpeakingListener;
import lib.toolkit.voice.core.EngineErrorTask;
import lib.toolkit.voice.core.LeaveSavedFileListener;
import lib.toolkit.voice.core.OpenSavedFileListener;
import lib.toolkit.voice.core.PlaybackStartedTask;
import lib.toolkit.voice.core.PlaybackStoppedTask;
import lib.toolkit.voice.core.RateLaterListener;
import lib.toolkit.voice.core.RateNowListener;
import lib.toolkit.voice.core.SaveCancelledTask;
import lib.toolkit.voice.core.SaveCompletedTask;
import lib.toolkit.voice.core.SaveProgressTask;
import lib.toolkit.voice.core.ShareSavedFileListener;
import lib.toolkit.voice.core.ShowInterstitialTask;
import lib.toolkit.voice.core.ShowRateDialogTask;
import lib.toolkit.voice.core.SoundLoadErrorTask;
import lib.toolkit.voice.core.SoundLoadedTask;
import lib.toolkit.voice.core.UriPathResolver;
import lib.toolkit.voice.core.WavRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.fmod.FMOD;

/**
 * Receives house ad callbacks through HouseAdCallback, since adHelper.callback is set to this
 * activity, and IronSource interstitial events through LevelPlayInterstitialListener.
 */
public class MainActivity extends Activity implements HouseAdCallback, LevelPlayInterstitialListener{
	/**
	 * Screen states. Recording is set in onClickRecord. Saved is set when the engine reports a
	 * loaded sound (message 4), and Idle is set again by message 6. Play, save and share only act
	 * in Saved.
	 */
	private final static int eState_Idle = 0;
	private final static int eState_Recording = 1;
	private final static int eState_Saved = 2;
	/**
	 * Written by the engine's callback thread and by the UI thread, and read on both, with no
	 * lock.
	 */
	public int state = eState_Idle;
	
	/**
	 * The dialog ids are the values passed to showDialog and matched in onCreateDialog.
	 * reqCode_changeAudio tags the audio picker and reqCode_houseAd tags house ad results, both
	 * handled in onActivityResult.
	 */
	public final static int 
	reqCode_changeAudio = 1024, reqCode_houseAd = 48484,

	dialogInfo = 1, dialogRate = 2, dialogSpeak = 3, dialogSaved = 4;
	
	/**
	 * effectIndex comes from the position in the spinner's R.array.voice_effects and is used as an
	 * index here and passed to the native engine, so both lists must keep the same order and
	 * length.
	 */
	public static final String[] effectNames = {
		"SANTA",
		"HELIUM",
		"CAVE",
		"CYBORG",
		"MEGAPHONE",
		"ROBOT",
		"DEMON",
		"CHILD",
		"ALIEN",
		"ALIEN 2",
		"DRUNK"
	};
	
	
	/**
	 * Read by the playback, effect-change and save threads at the moment they run, so a spinner
	 * change made while a command is queued takes effect for that command.
	 */
	public int  effectIndex  = 0;
	/**
	 * Set by the save thread before saveSound starts. It is deleted when the engine reports a
	 * cancel (message 7) or when shutdown happens during a save, and its path is shown in the
	 * saved dialog.
	 */
	public File      savedFile = null;

	/**
	 * playing is set only by engine messages 0 and 1. recording is toggled in onClickRecord.
	 */
	public boolean playing, recording;
	/**
	 * processing stays true from the moment queueInitSound posts command 2 until the engine
	 * reports load success or failure, so repeated load requests are dropped meanwhile.
	 */
	public boolean processing, shareAfterSave;
	/**
	 * startTime starts at Long.MAX_VALUE, which makes now - startTime negative, so the one-minute
	 * rating check cannot pass before onCreate records the real start. The click times drive the
	 * debounce checks in the click handlers.
	 */
	public long 
	startTime = Long.MAX_VALUE, 
	lastRecordClick = 0L, lastPlayClick = 0L, lastShareClick = 0L, lastSaveClick = 0L;

	/**
	 * Music stream volume captured in onCreate before any boost and written back in onDestroy.
	 */
	public int savedVolume;
	
	public HouseAdManager adHelper;
	public ProgressDialog   saveProgress;
	/**
	 * Created only when the speak dialog is first built, so it stays null until the first
	 * recording.
	 */
	public CustomProgress   progressView;
	public RelativeLayout   loadingOverlay;
	public TextView         progressText;
	public ImageView        playPauseButton;
	
	public AlertDialog speakDialog;
	
	public Context appContext;
	
	public AudioSelection  audioSource;
	public AppStorage      storage;
	public UriPathResolver uriResolver;
	public AppPreferences  settings;
	public WavRecorder     recorder;

	// last progress value reported by the engine while saving
	public int saveProgressPercent;
	// length of the loaded sound as reported by the engine
	public int soundDuration = 0;
	
	/* Engine */
	
	private native 
	void init        ();
	/**
	 * Loads the file at the given path into the engine. Success arrives as message 4 with the
	 * sound's length, and failure as message 5 with an error code.
	 */
	public final native 
	void initSound ( String path );

	static {
		// A failed load of the fmod library is ignored here, but the other two loads are not
		// caught, so a missing library fails class initialisation. The shared C++ runtime is
		// loaded before the library that holds this class's natives.
		try   { System.loadLibrary("fmod"); }
		catch ( final UnsatisfiedLinkError e ){}
		System.loadLibrary("c++_shared");
		System.loadLibrary("santa");
	}
	
	/**
	 * The second argument is forwarded unchanged from startPlayback.
	 */
	private native 
	void playSound ( int effectIndex, int format);
	
	private native 
	void stopSound       ();
	private native 
	void closeSound      ();
	private native 
	void destroySound    ();

	/**
	 * Writes the effect-processed sound to the given path and reports progress as message 3 and
	 * completion as message 2.
	 */
	public final native 
	void saveSound ( int effectIndex, String saveFilePath );
	/**
	 * The flag decides whether the engine deletes the partial output. Cancel passes false and
	 * shutdown passes true.
	 */
	private native 
	void stopSaving      ( boolean deleteFile );

	/**
	 * Codes 13 to 19 map to fixed text, for example 18 gives "File not found.". Any other code
	 * gives "Error " plus the number, so 42 gives "Error 42".
	 */
	public static String fmodErrorMessage ( int errorCode ){
		switch ( errorCode ){
			case 13 : return "Error loading file.";
			case 14 : return "Couldn't perform seek operation.  This is a limitation of the medium (ie netstreams) or the file format.";
			case 15 : return "Media was ejected while reading.";
			case 16 : return "End of file unexpectedly reached while trying to read essential data (truncated?).";
			case 17 : return "End of current chunk reached while trying to read data.";
			case 18 : return "File not found.";
			case 19 : return "Unsupported file or audio format.";
		}
		return "Error " + errorCode;
	}

	// messages posted by the native engine
	public void fmodCallback( int msgType, int param ){
			// Runs on the engine's thread, not the UI thread, so every view change goes through
			// runOnUiThread. By case: 0 marks playback started, 1 marks it finished, 2 and 3
			// report save completion and progress, 4 and 5 report load success or failure, 6
			// resets to Idle and 7 handles a cancelled save.
			switch ( msgType ){
				case  0 : {
					// Clears the stored save progress whenever playback starts.
					saveProgressPercent = 0;
					playing    = true;
					runOnUiThread ( new PlaybackStartedTask(this) );
					break;
				}
				case  1 : {
					finishedPlaybacks++;
					playing    = false;
					runOnUiThread ( new PlaybackStoppedTask(this) );
					// Resets the clock display to the full length of the sound once playback
					// stops.
					PlaybackClock.setTime ( soundDuration );
					
					// Neither a rating prompt nor an ad is offered while the save dialog is
					// visible or the activity is closing.
					if ( ( saveProgress != null && saveProgress.isShowing() ) || isFinishing() )
						break;
					// All four conditions must hold: more than 60,000 ms since onCreate, at least
					// 4 finished playbacks, not yet rated, and more than 3,600,000 ms (one hour)
					// since the last prompt. For example, a fourth playback ending 30 seconds
					// after start shows nothing, because the first check fails.
					if (    System.currentTimeMillis() - startTime > 1000 * 60
						&&  finishedPlaybacks > 3
						&& !settings.prefs.getBoolean( "SantaVoice.wasRated", false )
						&&  System.currentTimeMillis() - settings.prefs.getLong( "SantaVoice.rateLastTime", 0L ) > 3600000L
					) {
						SharedPreferences.Editor editor = settings.prefs.edit();
						// The prompt time is stored before the dialog shows, so the next prompt
						// waits at least an hour whichever button the user picks.
						editor.putLong( "SantaVoice.rateLastTime", System.currentTimeMillis() );
						editor.commit();
						
						runOnUiThread(new ShowRateDialogTask(this));
						// Leaving here means the same playback never shows both the prompt and an
						// ad.
						break;
					}
					// An interstitial is offered only after the rating prompt has appeared at
					// least once (stored time above 0) and more than two minutes have passed since
					// the last ad was opened.
					if ( settings.prefs.getLong( "SantaVoice.rateLastTime", 0L ) > 0L && isAdCooldownOver() ){
						runOnUiThread( new ShowInterstitialTask(this) );
					}
					break;
				}
				case  2 : {
					runOnUiThread ( new SaveCompletedTask(this) );
					break;
				}
				case  3 : {
					saveProgressPercent = param;
					runOnUiThread( new SaveProgressTask(this) );
					break;
				}
				case  4 : {
					processing = false;
					// Once a load succeeds there is nothing to revert to, so previousPath is
					// cleared and the current path is saved as the last one used.
					audioSource.previousPath = null;
					audioSource.saveLastPath();
					state = eState_Saved;
					
					// The engine passes the loaded sound's length as param, which is kept so
					// playback end can reset the clock.
					soundDuration = param;
					PlaybackClock.setTime ( param );
					
					runOnUiThread ( new SoundLoadedTask(this) );
					break;
				}
				case  5 : {
					// Clearing the flag lets the user try another load after the error.
					processing = false;

					runOnUiThread ( new SoundLoadErrorTask(this, param) );
					break;
				}
				case  6 : {
					state = eState_Idle;
					break;
				}
				case  7 : {
					// Removes the partial output file after a cancelled save. A SecurityException
					// is ignored so the cancel task still runs.
					try { savedFile.delete (); }
					catch ( final SecurityException dontCare ){}
					
					runOnUiThread(new SaveCancelledTask(this));
					
					break;
				}
			}
	}

	/**
	 * Body of fmodThread. It holds its own monitor, the same one postCommand locks, while it reads
	 * the queue. It runs the head command and removes it only afterwards. Commands 2, 3 and 5
	 * start their own threads, so the loop does not block on loading, playback or saving, but
	 * those can overlap later commands. A NoSuchMethodError from a native call ends the activity
	 * through finishWithError.
	 */
	public final Runnable commandLoop = new Runnable () {
		@Override
		public void run(){
			// wait() releases the monitor until postCommand notifies. A command added while the
			// loop is busy is not missed, because the inner loop checks the size again before
			// waiting.
			while ( running ){ synchronized(this){
				while   ( commandQueue.size() > 0 ){
					switch( commandQueue.firstElement() ){
						case  0 : 
							try { initEngineTask          ( MainActivity.this );  break; }
							catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); } break;
						case  3 : {
							new Thread(new Runnable(){
								@Override
								public void run(){
									// 0x1CB is passed as the format argument unchanged.
									// effectIndex is read when the thread runs, not when the
									// command was posted.
									try { startPlayback ( MainActivity.this, effectIndex, 0x1CB ); }
									catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); } 
								}
							}).start();
						} break;
						case  4 : 
							try { stopPlaybackTask            ( MainActivity.this ); break; }
							catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); } break;
						case  2 : {
							new Thread(new Runnable(){
								@Override
								public void run(){
									try {
										// Any previously loaded sound is closed before the new
										// path is loaded. The outcome arrives later as message 4
										// or 5, which clear processing.
										closeSoundTask ( MainActivity.this );
										initSound(audioSource.currentPath);
									} catch ( final NoSuchMethodError e ){
										processing = false;
										finishWithError(MainActivity.this);
									}
								}
							}).start();
						} break;	
						case  6 : 
							try { closeSoundTask            ( MainActivity.this );  break; }
							catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); } break;
						case  8 :
							// Posted by the spinner only while playing, so the new effect applies
							// to the running playback.
							try { changeEffectWhilePlaying( effectIndex );  break; }
							catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); } break;
						case  5 : 
							new Thread(new Runnable(){
								@Override
								public void run(){
									// A recording (path ending in santavoice.wav) is named as the
									// app name without spaces, then the effect name with spaces
									// turned into underscores, then a timestamp. For example,
									// ALIEN 2 gives <appname>_ALIEN_2_<MMdd_HHmmss>.wav. A loaded
									// file keeps its base name, so song.mp3 gives
									// song_<MMdd_HHmmss>.wav.
									SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.ENGLISH);
									String file_name;
									if ( audioSource.currentPath.endsWith( "santavoice.wav" ))
										file_name = appContext.getResources().getString(R.string.app_name).replace(" ", "") + "_" + (effectIndex >= 0 ? effectNames[effectIndex].replace(' ', '_') : getString ( R.string.filename_noeffect ) ) + "_" + dateFormat.format(new Date()) + ".wav";
									else {
										file_name = new File(audioSource.currentPath).getName();
										if ( file_name.contains(".")){
											int lastdot = file_name.lastIndexOf('.');
											 // lastdot > 0 leaves names that start with a dot
											 // whole, so .clip becomes .clip_<stamp>.wav instead
											 // of losing its entire name.
											 if (    lastdot > 0
												&& lastdot < file_name.length() ) {
												file_name = file_name.substring(0, lastdot);
											 }
										}
										file_name = file_name + "_" + dateFormat.format(new Date()) + ".wav";
									}
									
									// saved under Music/SantaVoice, an existing file is emptied first
									File saveDir = new File ( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/SantaVoice/" );
									// The result is ignored. If the folder cannot be made,
									// creating the file fails and the error path below runs.
									saveDir.mkdirs();
									File saveTarget = new File ( saveDir, file_name );
									// A new file is created, or an existing one with the same
									// timestamped name is cut to zero length. Any IOException
									// nulls the target, which leads to showSaveError.
									try {
										if ( !saveTarget.exists() )
											saveTarget.createNewFile();
										else
											try ( RandomAccessFile emptied = new RandomAccessFile( saveTarget, "rw" ) ){ emptied.setLength( 0L ); }
									}catch ( final IOException saveTargetFailed ){ saveTarget = null; }
									savedFile = saveTarget;
									
									if ( savedFile != null ){
										if ( savedFile.getAbsolutePath() != null )
											 saveSound               ( effectIndex, savedFile.getAbsolutePath() );
										else { showSaveError ( MainActivity.this ); }
									}else  { showSaveError ( MainActivity.this ); }
								}
							}).start();

						break;

						case 10 : 
							// Sent by the progress dialog's Cancel button. It stops the engine's
							// save with the delete flag false.
							try { stopSavingTask          ( MainActivity.this,  false );  break; }
							catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); } break;
						case  9 : 
							// Shutdown from onDestroy. During a save it stops saving with deletion
							// and also deletes savedFile here. Otherwise it stops, closes and
							// destroys the loaded sound in that order. Either way FMOD is closed
							// and the thread returns, leaving any later queued commands
							// unprocessed.
							if (    saveProgress != null
								&&  saveProgress.isShowing() ){
								stopSavingTask (   MainActivity.this, true );
								
								if ( savedFile != null )
									try { savedFile.delete(); }
									catch ( final SecurityException dontCare ){}
							}else {
								try { stopPlaybackTask ( MainActivity.this );
									  closeSoundTask   ( MainActivity.this );
									  destroySoundTask ( MainActivity.this ); }
								catch ( final NoSuchMethodError e ){ finishWithError(MainActivity.this); }
							}
							FMOD.close ();
							running = false;
							return;
					}
					// Removed only after the command has run, so the head stays queued while it
					// executes.
					commandQueue.removeElementAt(0);
				}
				
				try { wait (); }catch( final Exception e ){}
			}}
		}
	};
	public Vector<Integer> commandQueue   = new Vector<Integer>();
	public boolean         running        = true;
	public         Thread   fmodThread;
	
	/**
	 * Locks commandLoop's monitor so the add and notify pair up with the loop's wait. Commands run
	 * in the order they are posted.
	 */
	public void postCommand ( final int index ){
		synchronized ( commandLoop ){
			commandQueue.add  ( index );
			commandLoop.notify(       );
		}
	}
	/**
	 * Static wrappers used by commandLoop to call the instance natives. Only these calls are
	 * guarded against NoSuchMethodError there.
	 */
	public static void initEngineTask         ( final MainActivity main ){ main.init          (      );                     }
	public static void startPlayback ( final MainActivity main, final int effectIndex, final int whichSamples ){ main.playSound ( effectIndex, whichSamples ); }
	public static void stopPlaybackTask           ( final MainActivity main          ){ main.stopSound         (      );                     }
	public static void closeSoundTask          ( final MainActivity main          ){ main.closeSound        (      );                     }
	public static void destroySoundTask        ( final MainActivity main          ){ main.destroySound      (      );                     }
	public static void stopSavingTask        ( final MainActivity main, boolean deleteAfterSave ){ main.stopSaving      ( deleteAfterSave ); }

	
	/**
	 * Can be called from the engine or worker threads. The error task is queued to the UI thread
	 * before finish is requested.
	 */
	public static void finishWithError( final MainActivity main ){
		main.runOnUiThread( new EngineErrorTask(main) );
		main.finish();
	}
	/**
	 * Called when no save target could be made. The progress dialog is closed so the user is not
	 * left waiting for save progress that never comes.
	 */
	public static void showSaveError( final MainActivity main ){
		if ( main.saveProgress != null && main.saveProgress.isShowing() ) main.saveProgress.dismiss ( );
		// called from the save thread: the toast goes on the UI thread
		main.runOnUiThread( new Runnable(){ @Override public void run(){
			Toast 
			.makeText( 
				main, 
				R.string.unable_to_save_audio, 
				Toast.LENGTH_LONG 
			).show   ( );
		}});
	}
	// shows the house ad when one is loaded, otherwise just hides the loading overlay
	public static void showFallbackAd( final MainActivity main ){
		// A loadState above 0 counts as loaded. If show() returns false, a reload is started and
		// the loading overlay is left as it is. Only when there is no manager or nothing is loaded
		// is the overlay hidden.
		HouseAdManager adManager = main.adHelper;
		if ( adManager != null && adManager.loadState > 0 ){
			if ( !adManager.show() ){
				adManager.load();
			}
		}else {
			main.hideIntersitialAd();
		}
	}
	/**
	 * Switches the effect of the sound currently playing, run by command 8.
	 */
	public final native void changeEffectWhilePlaying ( int effectIndex );

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FMOD is initialised before the engine thread starts and before command 0 asks the native
		// side to init.
		FMOD.init( this );

		setContentView(R.layout.santaacitivty_layout);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		appContext = this;
		
		loadingOverlay = (RelativeLayout) findViewById(R.id.rv_loading);
		progressText = (TextView) findViewById(R.id.progress_txt);
		
		// The listener is registered before init so early interstitial events reach this activity.
		IronSource.setLevelPlayInterstitialListener(MainActivity.this);
		IronSource.init(MainActivity.this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
		
		adHelper = new HouseAdManager(this, "MainInterstitial");
		adHelper.callback = this;
		// Preloads an interstitial so it can be ready by the time a playback triggers one.
		if (!IronSource.isInterstitialReady())
			IronSource.loadInterstitial();
		
		playPauseButton = (ImageView) findViewById(R.id.button_playPause);
		
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"LicensePlate.ttf");
		((TextView)findViewById(R.id.button_record)).setTypeface(typeFace);
		((TextView)findViewById(R.id.tv_effect)).setTypeface(typeFace);
		((TextView)findViewById(R.id.tv_txt1)).setTypeface(typeFace);
		((TextView)findViewById(R.id.tv_txt2)).setTypeface(typeFace);
		((TextView)findViewById(R.id.tv_txt3)).setTypeface(typeFace);
		((TextView)findViewById(R.id.button_load)).setTypeface(typeFace);

		Spinner effectSpinner = (Spinner) findViewById ( R.id.spinner1 );
		ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.voice_effects, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		effectSpinner.setAdapter(spinnerArrayAdapter);
		// Keeps effectIndex equal to the spinner position, and applies the change live through
		// command 8 only while a sound is playing.
		effectSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
			@Override public void onItemSelected ( AdapterView<?> parentView, View selectedItemView, int position, long id ){
				effectIndex = position;
				if ( playing ) postCommand ( 8 );
			}
			@Override public void onNothingSelected ( AdapterView<?> parentView ){}
		});
		
		uriResolver = new UriPathResolver(this);

		audioSource = new AudioSelection(this);

		fmodThread = new Thread ( commandLoop, "FMOD Thread" );

		fmodThread.start ();

		storage = new AppStorage(this);
		
		// One shared AppPreferences instance is created on first use and reused by later activity
		// instances.
		if ( AppPreferences.instance == null ){
			AppPreferences.instance = new AppPreferences(this);
		}
		settings = AppPreferences.instance;

		// Queued before refreshAudioSource can queue command 2, so the engine is initialised
		// before any sound load.
		postCommand ( 0 );
		
		// The last saved path is used unless an incoming intent replaces it below.
		audioSource.currentPath = audioSource.preferences.prefs.getString("SantaVoice.lastAudioPath", null);

		Intent intent = getIntent();
		String action = intent.getAction(), type = intent.getType();
		// Handles audio opened or shared from another app. A SEND intent without data falls back
		// to EXTRA_STREAM, and an intent with no extras shows an error. A uri whose path cannot be
		// resolved is skipped without a message, while a null uri shows the error.
		if ( action != null && type != null ){
			Uri uri = intent.getData();
			if ( Intent.ACTION_SEND.equals(action) && uri == null){
				Bundle extras = intent.getExtras();
				if ( extras != null )
					uri = (Uri)extras.get( Intent.EXTRA_STREAM );
				else
					showOpenError(null);
			}
			if ( uri != null ){
				if ( uriResolver.getPath (      uri      ) != null ){
					audioSource.setPath ( uriResolver.getPath ( uri ) );
				}
			}else {
				showOpenError(null);
			}
		}

		soundDuration = 0;
		PlaybackClock.setTime  ( 0 );
		
		textPaint = new TextPaint ();
		textPaint.setColor     ( Color.BLACK );
		textPaint.setTextAlign ( Paint.Align.CENTER );
		
		// Loads whichever path ended up current, or just hides the overlay when there is none.
		refreshAudioSource();
		
		startTime = System.currentTimeMillis();

		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (manager != null){

			savedVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Raises a quiet music stream to 70% of maximum. For example, with a maximum of 15, a
			// volume of 5 gives 5/15 ≈ 0.33, which is below 0.5, so it is set to (int)(15 × 0.7) =
			// 10. A volume of 8 gives about 0.53 and is left alone.
			if (savedVolume == 0 || savedVolume / ((float)maxVolume) < 0.5F) {
				manager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.7d), 0);
			}
		}
	}
	
	/**
	 * 10^4.5 ≈ 31622.8, so amplitudeScale is about 2500 / 31622.8 ≈ 0.079.
	 */
	public double amplitudeScale = 2500.0 / Math.pow( 10.0, 4.5 );
	public double meterOffset    = 20.0;

	// number of finished playbacks, used to decide when to ask for a rating
	public int   finishedPlaybacks = 0;
	
	@Override
	public void onPause() {
		IronSource.onPause(this);
		if (adHelper != null) {
			// While paused, adHelper.resumed is false. onResume shows any house ad that was marked
			// pending during this time.
			adHelper.resumed = false;
		}
		// Stops playback when leaving the screen, but not while the save dialog is up, so a
		// running save continues.
		if (state == eState_Saved
				&& (saveProgress == null || !saveProgress.isShowing())) {
			postCommand(4);
		}
		super.onPause();
	}

	/**
	 * Must run on the UI thread because it changes views, which is why it is reached through
	 * ShowInterstitialTask. Any older timer is replaced. The timeout is 1500 ms when an
	 * interstitial is already ready and 5000 ms when one must still load, after which
	 * AdTimeoutAction runs.
	 */
	public final void showIntersitialAd () {
		loadingOverlay.setVisibility(View.VISIBLE);
		progressText.setText(R.string.ads_loading);
		synchronized ( lock ){
			if ( adTimer != null ){
				adTimer.cancel();
				adTimer = null;
			}
			adTimer = new Timer();
			adTimer.schedule(
					new AdTimeoutTask(),
					IronSource.isInterstitialReady() ? 1500L : 5000L
			);
		}
		if (!IronSource.isInterstitialReady())
			IronSource.loadInterstitial();
	}
	
	/**
	 * Guards adTimer, which is replaced in showIntersitialAd and cancelled in hideIntersitialAd.
	 */
	public final Object lock = new Object();
	public Timer adTimer;
	
	/**
	 * Cancelling the timer keeps a pending AdTimeoutAction from firing after the overlay is
	 * hidden. The field keeps the cancelled timer until the next show replaces it.
	 */
	public final void hideIntersitialAd () {
		synchronized ( lock ){
			if ( adTimer != null ){
				adTimer.cancel();
			}
		}
		loadingOverlay.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * True once more than 120,000 ms have passed since the stored ad time. For example, an ad
	 * opened 90 seconds ago gives false, and one opened 3 minutes ago gives true.
	 */
	public final boolean isAdCooldownOver(){
		return System.currentTimeMillis() - settings.prefs.getLong( "electricThunder.lastTimeAD", 0L ) > 120000L;
	}
	
	/**
	 * Runs on the Timer's thread, so the action is posted to the UI thread, and only while the
	 * activity is not finishing.
	 */
	public class AdTimeoutTask extends TimerTask {
		
        @Override
		public void run() {
        	if (!isFinishing())
                runOnUiThread(new AdTimeoutAction(MainActivity.this));
    	}
	}

	@Override 
	public void onAdReady ( AdInfo adInfo ){

	}
	
	@Override 
	public void onAdLoadFailed ( IronSourceError error ){
		 // IronSource may call this off the UI thread, and the fallback touches views, so it is
		 // posted to the UI thread.
		 runOnUiThread ( () -> showFallbackAd(this) );
	}
	
	@Override 
	public void onAdOpened ( AdInfo adInfo ) {
		// Starts the two-minute ad cooldown checked by isAdCooldownOver.
		SharedPreferences.Editor editor = settings.prefs.edit();
		editor.putLong( "electricThunder.lastTimeAD", System.currentTimeMillis() );
		editor.commit();
    }
	
	@Override 
	public void onAdShowSucceeded ( AdInfo adInfo ){
	}
	
	@Override 
	public void onAdShowFailed ( IronSourceError error, AdInfo adInfo ) {
		 runOnUiThread ( () -> showFallbackAd(this) );
	}
	
	@Override 
	public void onAdClicked ( AdInfo adInfo ){
	}
	
	@Override 
	public void onAdClosed ( AdInfo adInfo ) {
		// Starts loading the next interstitial once this one closes.
		if ( !IronSource.isInterstitialReady() ) {
			IronSource.loadInterstitial();
		}
	}

	public void onClickRecord ( View v ) {
		// Clicks less than a second apart are ignored, so a double tap cannot start and stop a
		// recording at once.
		if ( System.currentTimeMillis() - lastRecordClick < 1000l) return;
		lastRecordClick = System.currentTimeMillis();
		// The assignment toggles recording and then tests the new value, so true means this click
		// starts a recording.
		if ( recording = !recording ){
			loadingOverlay.setVisibility(View.VISIBLE);
			progressText.setText(R.string.processing_audio);
			// Closes the currently loaded sound before the WAV file it may be reading is
			// overwritten.
			if ( state == eState_Saved )
				postCommand ( 6 );
			// The fixed name santavoice.wav is what the save thread checks to build effect-based
			// file names.
			File wavFile = new File ( storage.context.getFilesDir().getAbsolutePath() + "/" + "santavoice.wav" );
			audioSource.setPath(wavFile.getAbsolutePath());
			// recorder states: 1 initialized, 2 ready, 3 recording, 4 error
			int sampleRateIndex = 0;
			// Tries WavRecorder.sampleRates from index 0 until a recorder reaches state 1 or all
			// rates are used up. The & evaluates both sides each time, and if no rate works the
			// loop ends with a state other than 1.
			do {
				recorder = new WavRecorder(
						true, MediaRecorder.AudioSource.MIC,
						WavRecorder.sampleRates[sampleRateIndex],
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this
				);
				sampleRateIndex += 1;
			}while ( (sampleRateIndex < WavRecorder.sampleRates.length) &
					recorder.state != 1);
			if ( recorder.state == 1){
				try {
					recorder.filePath = wavFile.getAbsolutePath ();
				} catch ( Exception exception ){
					recorder.state = 4;
				}
			}

			try {
				if ( recorder.state == 1){
					if ( recorder.uncompressed) {
						if (    recorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED
								&&  recorder.filePath != null ) {
							// Writes a 44-byte PCM WAV header with zero in both size fields.
							// RandomAccessFile writes big-endian, so numbers are byte-reversed
							// into WAV's little-endian order. For example, 44100 Hz mono 16-bit
							// gives a byte rate of 44100 × 16 × 1 / 8 = 88200 and a block align of
							// 2.
							recorder.randomAccessWriter = new RandomAccessFile ( recorder.filePath, "rw" );
							recorder.stopped = false;
							recorder.randomAccessWriter.setLength(0);
							recorder.randomAccessWriter.writeBytes("RIFF");
							recorder.randomAccessWriter.writeInt(0);
							recorder.randomAccessWriter.writeBytes("WAVE");
							recorder.randomAccessWriter.writeBytes("fmt ");
							recorder.randomAccessWriter.writeInt(Integer.reverseBytes(16));
							recorder.randomAccessWriter.writeShort(Short.reverseBytes((short) 1));
							recorder.randomAccessWriter.writeShort(Short.reverseBytes(recorder.channels));
							recorder.randomAccessWriter.writeInt(Integer.reverseBytes(recorder.sampleRate));
							recorder.randomAccessWriter.writeInt(Integer.reverseBytes(recorder.sampleRate * recorder.bitsPerSample * recorder.channels / 8));
							recorder.randomAccessWriter.writeShort(Short.reverseBytes((short) (recorder.channels * recorder.bitsPerSample / 8)));
							recorder.randomAccessWriter.writeShort(Short.reverseBytes(recorder.bitsPerSample));
							recorder.randomAccessWriter.writeBytes("data");
							recorder.randomAccessWriter.writeInt(0);
							// Holds one frame period of samples. For example, 1000 frames of
							// 16-bit mono take 1000 × 16 / 8 × 1 = 2000 bytes.
							recorder.buffer = new byte[recorder.framePeriod * recorder.bitsPerSample / 8 * recorder.channels];
							recorder.state = 2;
						} else {
							recorder.state = 4;
						}
					} else {
						recorder.mediaRecorder.prepare();
						recorder.state = 2;
					}
				} else {
					recorder.release();
					recorder.state = 4;
				}
			} catch ( Exception exception ){
				recorder.state = 4;
			}
			if ( recorder.state == 2){
				if ( recorder.uncompressed) {
					recorder.payloadSize = 0;
					recorder.audioRecord.startRecording();
					// Starts capture and does one blocking read into the buffer right away.
					recorder.audioRecord.read(recorder.buffer, 0, recorder.buffer.length);
				} else {
					recorder.mediaRecorder.start();
				}
				recorder.state = 3;
			}else {
				recorder.state = 4;
			}
			// Set whatever state the recorder ended in, so the speak dialog opens even after a
			// recorder error.
			state = eState_Recording;
			loadingOverlay.setVisibility(View.INVISIBLE);
			if ( progressView != null ) progressView.setPercent ( 0 );
			showDialog( dialogSpeak );
		} else {
			// Second click: finishes the WAV file, then loads it into the engine, whose success
			// message 4 moves the screen to Saved.
			loadingOverlay.setVisibility(View.VISIBLE);
			progressText.setText(R.string.processing_audio);
			recorder.stop ( );
			recorder.release ( );
			queueInitSound ( );
		}
	}
	
	/**
	 * Repeated calls while processing is true do nothing, until message 4 or 5 clears the flag. A
	 * null path shows the open error and hides the overlay.
	 */
	public void queueInitSound ( ){
		if ( audioSource.currentPath != null ){
			if ( !processing ){
				processing = true;
				postCommand ( 2 );
			}
		}else {
			showOpenError( null );
			loadingOverlay.setVisibility(View.INVISIBLE);
		}
	}

	public   void onClickButtonPlayPause ( View v ){
		// Clicks within 500 ms are ignored. A loaded sound toggles between stop (4) and play (3)
		// based on the current playing flag.
		if ( System.currentTimeMillis() - lastPlayClick < 500 ) return;
		lastPlayClick = System.currentTimeMillis();
		if ( state == eState_Saved ){
			postCommand ( playing ? 4 : 3 );
		}else {
			Toast.makeText( this, getString(R.string.please_record_audio_first), Toast.LENGTH_LONG ).show();
		}
	}

	public   void onClickButtonSave ( View v ) {
		if ( System.currentTimeMillis() - lastSaveClick < 500 ) return;
		lastSaveClick = System.currentTimeMillis();
		saveRecording  ( false );
	}
	public   void onClickShare ( View v ) {
		if ( System.currentTimeMillis() - lastShareClick < 500 ) return;
		lastShareClick = System.currentTimeMillis();
		saveRecording  ( true );
	}
	public   void onClickLoadAudio ( View v ) {
		Intent change_audio_selection = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(change_audio_selection, reqCode_changeAudio);
		}catch( Exception attempt1 ){
			change_audio_selection = new Intent();
			change_audio_selection.setType("audio/*");
			change_audio_selection.setAction(Intent.ACTION_GET_CONTENT);
			try {
				startActivityForResult(
					Intent.createChooser( change_audio_selection, getString(R.string.audio_picker_title) ), 
					reqCode_changeAudio 
				);
			}catch( Exception attempt2 ){
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed with back, only with its Cancel button, which posts command
	 * 10. The dialog is shown before command 5 is posted, so progress messages from the engine
	 * find it visible.
	 */
	public final void saveRecording(boolean shouldShareAfterSave) {
		if (state == eState_Saved) {
			shareAfterSave = shouldShareAfterSave;
			saveProgress = new ProgressDialog(this);
			saveProgress.setMessage(String.format(getString(R.string.saving_voice_please_wait), effectNames[effectIndex]));
			saveProgress.setTitle(getString(R.string.saving_file));
			saveProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			saveProgress.setProgress(0);
			saveProgress.setMax(100);
			saveProgress.setCancelable(false);
			saveProgress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			saveProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadingOverlay.setVisibility(View.VISIBLE);
					progressText.setText(R.string.processing_audio);
					postCommand(10);
					saveProgress.dismiss();
					loadingOverlay.setVisibility(View.VISIBLE);
				}
			});
			saveProgress.show();
			postCommand(5);
			return;
		}
		Toast.makeText(this, getString(R.string.please_record_audio_first), Toast.LENGTH_LONG).show();
	}
	
	public   void onClickInfo ( View v ){
		showDialog( dialogInfo );
	}
	public   void onClickMoreApps ( View v ){
		// Opens the store app directly when it resolves the market link. Otherwise it opens the
		// web store page, and does nothing if no activity can take it.
		Intent marketApp = new Intent( Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities( marketApp, 0 );
		for ( ResolveInfo oneOfTheList : list )
			if ( oneOfTheList.activityInfo.applicationInfo.packageName.equals( "com.android.vending" )){
				marketApp.addFlags    ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				marketApp.setComponent(
					new ComponentName( oneOfTheList.activityInfo.applicationInfo.packageName, oneOfTheList.activityInfo.name ) );
				startActivity         ( marketApp );
				return;
			}
		Intent generalIntent = new Intent(Intent.ACTION_VIEW,
			Uri.parse( "https://play.google.com/store/apps/developer?id=" + "Example Studio" ));
		generalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			startActivity ( generalIntent );
		}catch( ActivityNotFoundException oop ){
		}
	}
    
	/**
	 * showDialog calls this only the first time each id is shown and reuses that dialog
	 * afterwards, so text and views built here are fixed from the first creation.
	 */
	@TargetApi( 15 )
	@Override public Dialog onCreateDialog ( int id ){
		AlertDialog.Builder dialogFactory = new AlertDialog.Builder(this);
		switch( id ){
			case  dialogSaved :
				return dialogFactory
				.setMessage(
				       getString(
				       	R.string.voice_saved_1Of2
				       ) + "\n\n" + ( savedFile == null ? "" : savedFile.getAbsolutePath() ) + "\n\n" +
				       (getString(R.string.voice_saved_2Of2))
				)
				.setTitle(R.string.app_name)
				.setIcon(R.mipmap.ic_launcher_round)
				.setPositiveButton(R.string.save_file_open, new OpenSavedFileListener(this))
				.setNeutralButton(R.string.save_file_share, new ShareSavedFileListener(this))
				.setNegativeButton(R.string.save_file_leave, new LeaveSavedFileListener(this))
				.create();
			case  dialogRate :
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.rate_layout, null);
				dialogFactory.setTitle(R.string.app_name);
				dialogFactory.setIcon(R.mipmap.ic_launcher_round);
				dialogFactory.setView(textEntryView);
				dialogFactory.setCancelable(false);
				dialogFactory.setPositiveButton (
					R.string.rate, new RateNowListener(this)
				)
				.setNegativeButton(
					R.string.later, new RateLaterListener(this)
				);
				return dialogFactory.create();
			case  dialogSpeak :
				dialogFactory
				.setTitle(R.string.speak_now)
				.setCancelable(false)
				.setPositiveButton(R.string.done, new DoneSpeakingListener(this));
				// The progress bar inside the speak dialog is kept in progressView, which
				// onClickRecord resets to 0 at each new recording.
				LinearLayout progressWrapper = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_progress_layout, null);
				progressView = (CustomProgress) progressWrapper.findViewById(R.id.custom_progress);
				dialogFactory.setView(progressWrapper);
				speakDialog = dialogFactory.create();
				return speakDialog;
			case  dialogInfo :
				return dialogFactory
				.setMessage(R.string.info)
				.setTitle(R.string.infoTitle)
				.setIcon(R.mipmap.ic_launcher_round)
				.setPositiveButton(R.string.ok, null)
				.create();
		}
		// Unknown ids give no dialog.
		return null;
	}

	@Override
	public  void onResume() {
		super.onResume();
		IronSource.onResume(this);

		// Shows a house ad that was requested while the activity was paused.
		if (adHelper != null){
			adHelper.resumed = true;
			if(adHelper.pendingShow){
				adHelper.pendingShow = false;
				adHelper.showPending();
			}
		}
		// Clears any overlay left from before the pause.
		loadingOverlay.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public  void onDestroy ( ){
		// Asks the engine thread to shut down, then waits up to 3000 ms for it so native resources
		// are freed before the activity goes away.
		postCommand ( 9 );
		try {
			fmodThread.join ( 3000 );
		} catch (InterruptedException ignored){
		}

		AudioManager am = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		if(am != null)
			am.setStreamVolume( AudioManager.STREAM_MUSIC, savedVolume, 0 );
		super.onDestroy();
	}

	@Override
	public        void onActivityResult(final int requestCode, final int resultCode, final Intent data ){
		super.onActivityResult(requestCode, resultCode, data);
		switch ( requestCode ){
			case reqCode_changeAudio:
				// Keeps the old path in previousPath so that refreshAudioSource can go back to it
				// if the new file is invalid.
				if ( resultCode == RESULT_OK ){
					Uri uri = data.getData(); 
					if ( uri != null ){
						String fileName = uriResolver.getPath(uri);
						if ( fileName == null ){
							Toast.makeText(this, R.string.unable_to_open_audio, Toast.LENGTH_LONG).show();
							loadingOverlay.setVisibility(View.INVISIBLE);
						}else {
							audioSource.previousPath = audioSource.currentPath;
							audioSource.currentPath = fileName;
							refreshAudioSource ( );
						}
					}else {
						Toast.makeText(this, R.string.unable_to_open_audio, Toast.LENGTH_LONG).show();
						loadingOverlay.setVisibility(View.INVISIBLE);
					}
				}else {
					loadingOverlay.setVisibility(View.INVISIBLE);
				}
				break;
			case reqCode_houseAd:
				HouseAdManager adManager = adHelper;
				// A backResult of 1 reports ADIMPRESSION and 2 reports ADIMPREANDCLICK, with a
				// default package name when none is given. Both also count an impression, reload
				// the ad and start the ad cooldown. Any other result with RESULT_OK sets loadState
				// to 4.
				if ( adManager != null && resultCode == RESULT_OK ) {
					if (data != null) {
						int backResult = data.getIntExtra("extra_backResult", -1);
						if (backResult != -1 && (backResult == 1 || backResult == 2)) {
							adManager.setImpressionCount(adManager.impressionCount + 1);
							adManager.load();
							String adPackageName = data.getStringExtra("extra_adPackageName");
							if (adPackageName == null) adPackageName = "com.ad.client.na";
							new EventReportTask(adManager.context, adManager).execute(new String[]{adManager.buildEventUrl(backResult == 1 ? "ADIMPRESSION" : "ADIMPREANDCLICK", adManager.context.getPackageName(), adPackageName, adManager.placement, 2)});
							HouseAdCallback callback = adManager.callback;
							if (callback != null) {
								// The callback is this activity, so the cast is used to reach its
								// settings.
								SharedPreferences.Editor editor = ((MainActivity) callback).settings.prefs.edit();
								editor.putLong("electricThunder.lastTimeAD", System.currentTimeMillis());
								editor.commit();
							}
							break;
						}
					}
					adManager.loadState = 4;
				}
				break;
		}
	}
	
	@Override
	public   void onStop () {
		// Saves the current path only while a sound is loaded, so the next launch can reopen it.
		if ( state == eState_Saved )
			audioSource.saveLastPath ();
		
		// Also cancels the ad timeout so it cannot fire while the screen is stopped.
		hideIntersitialAd();

		super.onStop();
	}
	
	/**
	 * Only an existing, non-empty regular file is queued for loading. Otherwise the open error is
	 * shown and the previous path is tried.
	 */
	public final   void refreshAudioSource ( ){
		loadingOverlay.setVisibility(View.VISIBLE);
		progressText.setText(R.string.processing_audio);
		if ( audioSource.currentPath != null ){
			File sourceFile = new File ( audioSource.currentPath );
			if (    sourceFile.isFile()
				&&  sourceFile.exists()
				&& (sourceFile.length() > 0) ){
				queueInitSound ( );
			}else {
				showOpenError( null );
				revertAudioSource ( );
				loadingOverlay.setVisibility(View.INVISIBLE);
			}
		}else {
			loadingOverlay.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * previousPath is cleared before the retry, so at most one fallback happens. If the old file
	 * is also invalid, the second revert finds null and stops.
	 */
	public final             void    revertAudioSource ( ){
		if ( audioSource.previousPath != null ){
			audioSource.currentPath = audioSource.previousPath;
			audioSource.previousPath = null;
		
			refreshAudioSource();
		}
	}
	/**
	 * Appends filename to the error text, or nothing when it is null.
	 */
	public final void showOpenError ( String filename ){
		Toast.makeText(this, getString(R.string.openfile_error) + (filename == null ? "" : filename),  Toast.LENGTH_LONG).show();
	}

	public TextPaint textPaint;
}
