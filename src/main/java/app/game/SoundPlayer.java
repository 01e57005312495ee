package app.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.ixteto.fenvitec15.R;

import java.util.Random;

@SuppressWarnings("SpellCheckingInspection")
public final class SoundPlayer {

    private static final Random random = new Random();
    private boolean soundsLoaded = false;
    private SoundPool soundPool = null;
    /**
     * Layout: 0 applause, 1-4 place, 5-8 shove, 9-10 take-out, 11 open. The play methods pick
     * random indexes within these ranges.
     */
    private final int[] soundIds = new int[12];

    @SuppressLint("NewApi")
    SoundPlayer() {
        super();
    }

    /**
     * Loads all the required sounds.
     *
     * @param activity the activity currently active.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    void loadSounds(final Activity activity) {
        // Cleared first so play calls return during a reload. The old pool is released before a
        // new one is built, so calling this twice keeps one pool.
        soundsLoaded = false;
        SoundPool sp = soundPool;
        if (sp != null) {
            soundPool = null;
            sp.release();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With the preference off (default on), no pool is created and all sounds stay disabled.
        if (preferences.getBoolean("pref_bool_b", true)) {
            // SoundPool.Builder and AudioAttributes need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttrib = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                sp = new SoundPool.Builder()
                        .setMaxStreams(2)
                        .setAudioAttributes(audioAttrib)
                        .build();
            } else
                sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

            // SoundPool loads asynchronously, so a play right after loading may be silent until
            // the sample is ready.
            soundIds[0] = sp.load(activity, R.raw.applause, 1);
            soundIds[1] = sp.load(activity, R.raw.cardplace1, 1);
            soundIds[2] = sp.load(activity, R.raw.cardplace2, 1);
            soundIds[3] = sp.load(activity, R.raw.cardplace3, 1);
            soundIds[4] = sp.load(activity, R.raw.cardplace4, 1);
            soundIds[5] = sp.load(activity, R.raw.cardshove1, 1);
            soundIds[6] = sp.load(activity, R.raw.cardshove2, 1);
            soundIds[7] = sp.load(activity, R.raw.cardshove3, 1);
            soundIds[8] = sp.load(activity, R.raw.cardshove4, 1);
            soundIds[9] = sp.load(activity, R.raw.cardtakeout1, 1);
            soundIds[10] = sp.load(activity, R.raw.cardtakeout2, 1);
            soundIds[11] = sp.load(activity, R.raw.cardopen, 1);
            // The hardware volume keys then adjust the music stream, the same stream whose volume
            // scales every play call.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Published only after every load is queued, and the flag is set last.
            soundPool = sp;
            soundsLoaded = true;
        }
    }

    /**
     * Plays a sound associated to a card that is moved from one place to another one.
     * <p>
     * The volume of this sound is proportional to the volume of the sound's stream.
     *
     * @param context the context.
     */
    public void playCardShove(final Context context) {
        if (soundsLoaded && soundPool != null && context != null) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) return;
            // Multiplying by 0.8f first keeps the math in float, avoiding integer division.
            // Example: volume 10 of max 15 gives 0.8*10/15 = 0.533.
            float volume = 0.8f * manager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (soundPool != null)
                soundPool.play(soundIds[5 + random.nextInt(4)],
                        volume, volume, 1, 0, 1);
        }
    }

    /**
     * Plays a sound associated to a card that is taken out.
     * <p>
     * The volume of this sound is proportional to the volume of the sound's stream.
     *
     * @param context the context.
     */
    void playCardTakeOut(final Context context) {
        if (soundsLoaded && soundPool != null && context != null) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) return;
            float volume = 0.8f * manager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (soundPool != null)
                soundPool.play(soundIds[9 + random.nextInt(2)],
                        volume, volume, 1, 0, 1);
        }
    }

    /**
     * Plays a sound associated to the opening of a card.
     * <p>
     * The volume of this sound is proportional to the volume of the sound's stream.
     *
     * @param context the context.
     */
    void playCardOpen(final Context context) {
        if (soundsLoaded && soundPool != null && context != null) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) return;
            float volume = 0.8f * manager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (soundPool != null)
                soundPool.play(soundIds[11],
                        volume, volume, 1, 0, 1);
        }
    }

    /**
     * Plays the applause sound.
     * <p>
     * The volume of this sound is proportional to the volume of the sound's stream.
     *
     * @param context the context.
     */
    void playApplause(final Context context) {
        if (soundsLoaded && soundPool != null && context != null) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) return;
            float volume = 0.8f * manager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (soundPool != null)
                soundPool.play(soundIds[0],
                        volume, volume, 1, 0, 1);
        }
    }

    /**
     * Releases all the resources needed to play sounds.
     */
    void release() {
        // Calling this again does nothing more. The flag is cleared before the pool is released.
        soundsLoaded = false;
        SoundPool sp = soundPool;
        if (sp != null) {
            soundPool = null;
            sp.release();
        }
    }

    /**
     * Plays a sound associated to a card that is deposited onto a place.
     * <p>
     * The volume of this sound is proportional to the volume of the sound's stream.
     *
     * @param context the context.
     */
    public void playCardPlace(final Context context) {
        if (soundsLoaded && soundPool != null && context != null) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) return;
            float volume = 0.8f * manager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (soundPool != null)
                soundPool.play(soundIds[1 + random.nextInt(4)],
                        volume, volume, 1, 0, 1);
        }
    }
}
