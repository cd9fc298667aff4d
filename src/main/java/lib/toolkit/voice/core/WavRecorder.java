package lib.toolkit.voice.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pellera.santavoice.christmas.MainActivity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a PCM WAV file. MainActivity.onClickRecord writes the header,
 * starts the AudioRecord and reads once; from then a reader thread captures a frame period at a
 * time until stop(), which fills in the sizes that the header left at 0.
 * States: 1 initialised, 2 ready, 3 recording, 4 error.
 */
public class WavRecorder implements Runnable {
	public static final int[] sampleRates = { 44100, 22050, 16000, 11025, 8000 };

	// one frame period of capture, in ms
	private static final int TIMER_INTERVAL = 120;

	public volatile int       state;
	public boolean            uncompressed;
	public AudioRecord        audioRecord;
	public MediaRecorder      mediaRecorder;
	public RandomAccessFile   randomAccessWriter;
	public String             filePath;
	public volatile boolean   stopped;
	public short              channels, bitsPerSample;
	public int                sampleRate, framePeriod, payloadSize;
	public byte[]             buffer;

	private final MainActivity main;
	private Thread             reader;

	public WavRecorder ( boolean uncompressed, int audioSource, int sampleRate, int channelConfig, int audioFormat, MainActivity main ){
		this.uncompressed = uncompressed;
		this.sampleRate   = sampleRate;
		this.main         = main;
		// Any other encoding counts as 8-bit, and any other channel config as stereo.
		bitsPerSample = (short) ( audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8 );
		channels      = (short) ( channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2 );
		// Samples per frame period: 44100 Hz * 120 ms / 1000 = 5292.
		framePeriod   = sampleRate * TIMER_INTERVAL / 1000;
		// Two frame periods of bytes, or the platform minimum if larger: 5292 * 2 * 16 * 1 / 8 =
		// 21168 at 44100 Hz mono 16-bit.
		int bufferSize = Math.max ( framePeriod * 2 * bitsPerSample * channels / 8,
				AudioRecord.getMinBufferSize ( sampleRate, channelConfig, audioFormat ) );
		try {
			audioRecord = new AudioRecord ( audioSource, sampleRate, channelConfig, audioFormat, bufferSize );
			// A failed init leaves state 4 and starts no reader thread.
			state = audioRecord.getState () == AudioRecord.STATE_INITIALIZED ? 1 : 4;
		}catch ( final RuntimeException failed ){
			state = 4;
		}
		if ( state == 1 ){
			// The reader starts now but waits in run() until state leaves 1 and 2.
			reader = new Thread ( this, "WavRecorder" );
			reader.start ();
		}
	}

	/**
	 * Waits for onClickRecord to start the capture, then reads a buffer each frame period until
	 * stop(), posting the input's level to the speak dialog.
	 */
	@Override
	public void run (){
		while ( state == 1 || state == 2 ) pause ( 5 );
		long begin = System.currentTimeMillis ();
		while ( state == 3 && !stopped ){
			// Paces reads to real time by sleeping until the bytes written plus this buffer would
			// have played. At 44100 Hz mono 16-bit with a 10584-byte buffer and nothing written
			// yet: 10584 * 8000 / 705600 = 120 ms after begin. The long cast keeps payloadSize *
			// 8000 from overflowing past about 268 KB.
			pause ( begin + (long) ( payloadSize + buffer.length ) * 8000 / ( sampleRate * bitsPerSample * channels ) - System.currentTimeMillis () );
			int read = audioRecord.read ( buffer, 0, buffer.length );
			// Once stopped is set, a read's bytes are dropped, and the loop test ends the thread.
			if ( read <= 0 || stopped ) continue;
			int peak = 0;
			// Reads the buffer as 16-bit little-endian samples: an unsigned low byte and a signed
			// high byte; an odd trailing byte is skipped.
			for ( int i = 0; i + 1 < read; i += 2 )
				peak = Math.max ( peak, Math.abs ( (short) ( ( buffer[i] & 0xFF ) | ( buffer[i + 1] << 8 ) ) ) );
			// Silence gives peak 0, so log10 yields -infinity; the int cast turns that into
			// Integer.MIN_VALUE, which setPercent clamps to 0.
			final int level = (int) ( 20.0 * Math.log10 ( peak * main.amplitudeScale ) + main.meterOffset );
			try {
				// Only bytes actually read are written and counted, so payloadSize matches the
				// data chunk.
				randomAccessWriter.write ( buffer, 0, read );
				payloadSize += read;
			}catch ( final IOException writeFailed ){
				// A write error sets state 4, which ends the loop.
				state = 4;
			}
			// View updates go through the UI thread, and progressView may be null there.
			main.runOnUiThread ( () -> { if ( main.progressView != null ) main.progressView.setPercent ( level ); } );
		}
	}

	private static void pause ( long ms ){
		// A zero or negative wait, when reads fall behind, returns at once; an interrupt only cuts
		// the wait short.
		try { if ( ms > 0 ) Thread.sleep ( ms ); }
		catch ( final InterruptedException ignored ){}
	}

	/**
	 * Ends the capture and writes the RIFF and data sizes into the header.
	 */
	public void stop (){
		// Set before the join so the reader's loop ends; the field is volatile so that thread sees
		// it.
		stopped = true;
		try {
			// Waiting for the reader means no write can land between the header updates below.
			if ( reader != null ) reader.join ();
			if ( audioRecord != null && audioRecord.getRecordingState () == AudioRecord.RECORDSTATE_RECORDING )
				audioRecord.stop ();
			if ( randomAccessWriter != null ){
				// Offset 4 holds the RIFF size, 36 + data bytes. RandomAccessFile writes
				// big-endian, hence reverseBytes for WAV's little-endian.
				randomAccessWriter.seek ( 4 );
				randomAccessWriter.writeInt ( Integer.reverseBytes ( 36 + payloadSize ) );
				// Offset 40 holds the data size: 1 s of 44100 Hz mono 16-bit gives 88200 here and
				// a RIFF size of 88236.
				randomAccessWriter.seek ( 40 );
				randomAccessWriter.writeInt ( Integer.reverseBytes ( payloadSize ) );
				randomAccessWriter.close ();
				// Nulled so a second stop() leaves the closed file alone.
				randomAccessWriter = null;
			}
		}catch ( final InterruptedException | IOException failed ){
			state = 4;
		}
	}

	public void release (){
		// A second call finds null and does nothing.
		if ( audioRecord != null ) audioRecord.release ();
		audioRecord = null;
	}
}
