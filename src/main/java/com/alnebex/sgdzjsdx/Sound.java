/*
 * Loads every raw resource into one SoundPool when constructed and plays effects and a music
 * stream from it, keyed by resource id. The last music request is remembered so that switching
 * music on or off can replay it or stop it.
 */
package com.alnebex.sgdzjsdx;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 音效与音乐：R.raw 中的声音在开始时载入 SoundPool，音乐循环播放。
 */
public class Sound {

	static boolean openSound = true;
	static boolean openMusic = true;

	static SoundPool pool;
	private static HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();
	private static int music = -1;
	private static boolean musicLoop;
	private static int musicStream;

	Sound(Context context) {
		pool = new SoundPool.Builder().setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		// Reflection over R.raw loads each raw resource without listing it; SoundPool loads
		// asynchronously.
		for (Field f : R.raw.class.getFields()) {
			try {
				int res = f.getInt(null);
				sounds.put(res, pool.load(context, res, 1));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	void playMusicFromSoundPool(int res) {
		if (openSound) {
			// Priority 1, no loop, normal rate, and only when openSound is on.
			pool.play(sounds.get(res), 1, 1, 1, 0, 1);
		}
	}

	static void playmusic(int res, boolean loop) {
		// Any current music stops first, even when music is off, which is how setMusic(false)
		// silences it.
		pool.stop(musicStream);
		music = res;
		musicLoop = loop;
		if (openMusic) {
			// A loop of -1 repeats until stopped; priority 2 ranks music above effects.
			musicStream = pool.play(sounds.get(res), 1, 1, 2, loop ? -1 : 0, 1);
		}
	}

	/** 音乐开关：关时停止正在播放的音乐，开时重新播放 */
	static void setMusic(boolean on) {
		openMusic = on;
		if (music != -1) {
			playmusic(music, musicLoop);
		}
	}
}
