/*
 * Loads every raw sound resource into one SoundPool and plays sounds by resource id. loadSounds
 * finds the resources through reflection on R.raw and maps each resource id to the pool's sound
 * id. playSound loads everything on first use if needed, and it stays silent when effects are
 * disabled.
 */
package com.quadevik.games.angrybricks.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.quadevik.games.angrybricks.R;

import java.lang.reflect.Field;

public class SoundHelper {

    private static SoundPool soundPool;
    private static SparseIntArray soundIdMap;

    public static void loadSounds(Context context) {
        try {
            Field[] fields = R.raw.class.getFields();

            // The pool allows as many simultaneous streams as there are raw resources.
            soundPool = new SoundPool(fields.length, AudioManager.STREAM_MUSIC, 0);
            soundIdMap = new SparseIntArray();

            for (Field field : fields) {
                // Each R.raw field is a static int holding a resource id, so the object passed to
                // getInt is ignored.
                int soundResId = field.getInt(field);
                int soundId = soundPool.load(context, soundResId, 1);
                // The mapping goes from resource id to pool sound id, so callers can pass R.raw
                // constants directly to playSound.
                soundIdMap.put(soundResId, soundId);
            }

            Log.i(SoundHelper.class.getSimpleName(), "Loaded sounds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(Context context, int soundResId, boolean sfxEnabled) {
        if (sfxEnabled) {
            try {
                if (soundPool == null) {
                    loadSounds(context);
                }
                // Plays at full volume on both channels, with no loop and normal rate.
                soundPool.play(soundIdMap.get(soundResId), 1, 1, 1, 0, 1f);
            } catch (Exception e) {
                // Playback failures are ignored
            }
        }
    }

}
