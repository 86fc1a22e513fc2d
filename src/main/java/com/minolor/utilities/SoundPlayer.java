/*
 * Plays a raw resource once on its own MediaPlayer, which releases itself when playback completes.
 * Any failure is printed and otherwise ignored.
 */
package com.minolor.utilities;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short sound from res/raw.
 */
public final class SoundPlayer {
    private SoundPlayer() {
    }

    public static void play(Context context, int rawResId) {
        try {
            MediaPlayer player = MediaPlayer.create(context, rawResId);
            // MediaPlayer.create returns null when the resource cannot be prepared; in that case
            // nothing plays.
            if (player == null)
                return;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
