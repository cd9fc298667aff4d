// libsanta: the voice engine behind MainActivity's native methods, on libsox. libsox decodes the
// sound, runs it through the chosen effect and writes the WAV. There is no speaker here: a
// playback runs the effect chain into libsox's null output, paced in real time. Every call
// answers through MainActivity.fmodCallback on the thread that made it.
#include <jni.h>
#include <sox.h>
#include <sys/stat.h>

#include <atomic>
#include <chrono>
#include <condition_variable>
#include <cstdio>
#include <cstring>
#include <memory>
#include <mutex>
#include <sstream>
#include <string>
#include <thread>
#include <vector>

// libsox effect chains, by effectNames' index; a pitch is followed by a rate step back to the
// sound's rate when the chain is built
static const char *const effectChains[] = {
	"pitch -500",                                  // SANTA
	"pitch 1000",                                  // HELIUM
	"echos 0.8 0.7 300 0.4 700 0.25",              // CAVE
	"phaser 0.6 0.66 3 0.6 2 -t",                  // CYBORG
	"highpass 600|lowpass 3000|overdrive 20",      // MEGAPHONE
	"flanger 0 2 90 71 8",                         // ROBOT
	"pitch -1000",                                 // DEMON
	"pitch 500",                                   // CHILD
	"chorus 0.6 0.9 50 0.4 0.25 2 -t 60 0.32 0.4 2.3 -t",  // ALIEN
	"tremolo 30 90|pitch 200",                     // ALIEN 2
	"pitch -300|tempo 0.8"                         // DRUNK
};

struct Sound {
	std::vector<sox_sample_t> samples;
	sox_signalinfo_t          signal;
	sox_encodinginfo_t        encoding;
};

// where an effect chain reads the loaded sound from
struct Feed {
	const Sound *sound;
	size_t       pos;
};

static std::mutex                soundLock;
static std::shared_ptr<Sound>    loadedSound;
static std::once_flag            soxStarted;

static std::mutex                playLock;
static std::atomic<int>          playGeneration ( 0 ), playEffect ( -1 );

static std::mutex                saveLock;
static std::condition_variable   saveChanged;
static bool                      saveRunning = false;
static int                       savesStarted = 0;
static std::atomic<bool>         saveCancelled ( false ), deleteCancelled ( false );

static void answer ( JNIEnv *env, jobject main, int msgType, int param ){
	jclass    mainClass = env->GetObjectClass ( main );
	jmethodID callback  = env->GetMethodID ( mainClass, "fmodCallback", "(II)V" );
	env->CallVoidMethod ( main, callback, msgType, param );
	env->DeleteLocalRef ( mainClass );
}

static std::shared_ptr<Sound> currentSound (){
	std::lock_guard<std::mutex> guard ( soundLock );
	return loadedSound;
}

static int feedDrain ( sox_effect_t *effp, sox_sample_t *obuf, size_t *osamp ){
	Feed  *feed = *(Feed **) effp->priv;
	size_t left = feed->sound->samples.size () - feed->pos;
	size_t n    = *osamp < left ? *osamp : left;
	n -= n % feed->sound->signal.channels;
	memcpy ( obuf, feed->sound->samples.data () + feed->pos, n * sizeof ( sox_sample_t ));
	feed->pos += n;
	*osamp     = n;
	return n ? SOX_SUCCESS : SOX_EOF;
}

static sox_effect_handler_t feedHandler = {
	"feed", NULL, SOX_EFF_MCHAN, NULL, NULL, NULL, feedDrain, NULL, NULL, sizeof ( Feed * )
};

static void addEffect ( sox_effects_chain_t *chain, sox_effect_t *effect, int argc, char **argv,
		sox_signalinfo_t *interm, sox_signalinfo_t const *out ){
	sox_effect_options ( effect, argc, argv );
	sox_add_effect ( chain, effect, interm, out );
	free ( effect );
}

// Runs the sound from feed->pos through effect effectIndex (none when negative) into out.
static int runChain ( Feed *feed, int effectIndex, sox_format_t *out,
		sox_flow_effects_callback callback, void *data ){
	sox_signalinfo_t     interm = feed->sound->signal;
	sox_effects_chain_t *chain  = sox_create_effects_chain ( &feed->sound->encoding, &out->encoding );

	sox_effect_t *input = sox_create_effect ( &feedHandler );
	*(Feed **) input->priv = feed;
	addEffect ( chain, input, 0, NULL, &interm, &out->signal );

	if ( effectIndex >= 0 && effectIndex < (int) ( sizeof effectChains / sizeof *effectChains )){
		std::stringstream steps ( effectChains[effectIndex] );
		std::string       step;
		while ( std::getline ( steps, step, '|' )){
			std::stringstream        words ( step );
			std::vector<std::string> args;
			std::string              word;
			while ( words >> word ) args.push_back ( word );
			std::vector<char *> argv;
			for ( size_t i = 1; i < args.size (); i++ ) argv.push_back ( &args[i][0] );
			addEffect ( chain, sox_create_effect ( sox_find_effect ( args[0].c_str () )),
					(int) argv.size (), argv.data (), &interm, &out->signal );
		}
	}
	if ( interm.rate != out->signal.rate )
		addEffect ( chain, sox_create_effect ( sox_find_effect ( "rate" )), 0, NULL, &interm, &out->signal );

	char *outputArgs[] = { (char *) out };
	addEffect ( chain, sox_create_effect ( sox_find_effect ( "output" )), 1, outputArgs, &interm, &out->signal );

	int status = sox_flow_effects ( chain, callback, data );
	sox_delete_effects_chain ( chain );
	return status;
}

extern "C" {

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_init ( JNIEnv *, jobject ){
	std::call_once ( soxStarted, []{ sox_init (); } );
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_initSound ( JNIEnv *env, jobject main, jstring jpath ){
	const char *path = env->GetStringUTFChars ( jpath, NULL );
	struct stat  info;
	int          error = 0;
	auto         sound = std::make_shared<Sound> ();
	if ( stat ( path, &info ) != 0 ) error = 18;
	else {
		sox_format_t *in = sox_open_read ( path, NULL, NULL, NULL );
		if ( !in ) error = 19;
		else {
			sox_sample_t buffer[8192];
			size_t       n;
			while (( n = sox_read ( in, buffer, 8192 )) > 0 )
				sound->samples.insert ( sound->samples.end (), buffer, buffer + n );
			sound->signal        = in->signal;
			sound->signal.length = sound->samples.size ();
			sound->encoding      = in->encoding;
			if ( sound->samples.empty () || in->sox_errno ) error = 13;
			sox_close ( in );
		}
	}
	env->ReleaseStringUTFChars ( jpath, path );
	if ( error ){
		answer ( env, main, 5, error );
		return;
	}
	{
		std::lock_guard<std::mutex> guard ( soundLock );
		loadedSound = sound;
	}
	answer ( env, main, 4, (int) ( sound->signal.length / sound->signal.channels * 1000 / sound->signal.rate ));
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_closeSound ( JNIEnv *env, jobject main ){
	playGeneration++;
	{
		std::lock_guard<std::mutex> guard ( soundLock );
		loadedSound.reset ();
	}
	answer ( env, main, 6, 0 );
}

struct Playback {
	Feed                                  feed;
	int                                   generation, effect;
	sox_format_t                         *out;
	std::chrono::steady_clock::time_point start;
};

// Between buffers: ends on a stop, a newer play or an effect change, and keeps to real time.
static int playbackProgress ( sox_bool, void *data ){
	Playback *play = (Playback *) data;
	if ( play->generation != playGeneration || play->effect != playEffect ) return SOX_EOF;
	double seconds = (double) play->out->olength / play->out->signal.channels / play->out->signal.rate;
	std::this_thread::sleep_until ( play->start + std::chrono::microseconds ( (long long) ( seconds * 1e6 )));
	return SOX_SUCCESS;
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_playSound ( JNIEnv *env, jobject main, jint effectIndex, jint ){
	int generation = ++playGeneration;
	std::lock_guard<std::mutex> guard ( playLock );
	answer ( env, main, 0, 0 );
	std::shared_ptr<Sound> sound = currentSound ();
	if ( sound && generation == playGeneration ){
		playEffect = effectIndex;
		sox_signalinfo_t signal = sound->signal;
		signal.length = 0;
		Playback play = { { sound.get (), 0 }, generation, effectIndex,
			sox_open_write ( "-n", &signal, NULL, "null", NULL, NULL ), std::chrono::steady_clock::now () };
		// an effect change ends the chain, and a new one goes on from where the output was
		size_t from = 0;
		while ( play.out ){
			sox_uint64_t written = play.out->olength;
			int          status  = runChain ( &play.feed, play.effect = playEffect, play.out, playbackProgress, &play );
			from += play.out->olength - written;
			if ( status == SOX_SUCCESS || generation != playGeneration || from >= sound->samples.size ()) break;
			play.feed.pos = from;
		}
		if ( play.out ) sox_close ( play.out );
	}
	answer ( env, main, 1, 0 );
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_stopSound ( JNIEnv *, jobject ){
	playGeneration++;
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_changeEffectWhilePlaying ( JNIEnv *, jobject, jint effectIndex ){
	playEffect = effectIndex;
}

struct Saving {
	Feed    feed;
	JNIEnv *env;
	jobject main;
	int     percent;
};

static int savingProgress ( sox_bool, void *data ){
	Saving *save    = (Saving *) data;
	int     percent = (int) ( save->feed.pos * 100 / save->feed.sound->samples.size ());
	if ( percent != save->percent ) answer ( save->env, save->main, 3, save->percent = percent );
	return saveCancelled ? SOX_EOF : SOX_SUCCESS;
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_saveSound ( JNIEnv *env, jobject main, jint effectIndex, jstring jpath ){
	{
		std::lock_guard<std::mutex> guard ( saveLock );
		saveRunning   = true;
		saveCancelled = false;
		savesStarted++;
	}
	saveChanged.notify_all ();

	const char            *path  = env->GetStringUTFChars ( jpath, NULL );
	std::shared_ptr<Sound> sound = currentSound ();
	if ( sound ){
		sox_signalinfo_t   signal   = sound->signal;
		sox_encodinginfo_t encoding = { SOX_ENCODING_SIGN2, 16, 0, sox_option_default, sox_option_default, sox_option_default, sox_false };
		signal.length    = 0;
		signal.precision = 16;
		sox_format_t *out = sox_open_write ( path, &signal, &encoding, "wav", NULL, NULL );
		if ( out ){
			Saving save = { { sound.get (), 0 }, env, main, -1 };
			runChain ( &save.feed, effectIndex, out, savingProgress, &save );
			sox_close ( out );
		}
	}

	bool cancelled;
	{
		std::lock_guard<std::mutex> guard ( saveLock );
		cancelled   = saveCancelled;
		saveRunning = false;
	}
	saveChanged.notify_all ();
	if ( cancelled && deleteCancelled ) remove ( path );
	env->ReleaseStringUTFChars ( jpath, path );
	if ( !cancelled ) answer ( env, main, 2, 0 );
}

// A Cancel can come just before its save has begun: it waits a moment for one to begin.
JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_stopSaving ( JNIEnv *env, jobject main, jboolean deleteFile ){
	{
		std::unique_lock<std::mutex> guard ( saveLock );
		int seen = savesStarted;
		saveChanged.wait_for ( guard, std::chrono::seconds ( 1 ), [seen]{ return saveRunning || savesStarted != seen; } );
		if ( saveRunning ){
			deleteCancelled = deleteFile;
			saveCancelled   = true;
			saveChanged.wait ( guard, []{ return !saveRunning; } );
		}
	}
	answer ( env, main, 7, 0 );
}

JNIEXPORT void JNICALL Java_com_pellera_santavoice_christmas_MainActivity_destroySound ( JNIEnv *, jobject ){
	playGeneration++;
	std::lock_guard<std::mutex> guard ( soundLock );
	loadedSound.reset ();
}

}
