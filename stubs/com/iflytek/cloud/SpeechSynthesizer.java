package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Stand-in for the iFlytek MSC SDK's SpeechSynthesizer (text to speech), with no audio: startSpeaking
// "reads" the text at a pace set by the "speed" parameter (0..100, default 50: about 8 characters a
// second) and reports begin, progress (percent and the character range just read) and completion to the
// listener on the main thread; pause, resume and stop work on that timeline. With "engine_type" local,
// the voice files named in "tts_res_path" (";"-separated) must exist, else onCompleted gets an error.
public class SpeechSynthesizer {

    private static final int TICK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();

    private String text;
    private SynthesizerListener listener;
    private int position;
    private boolean speaking;
    private boolean paused;
    private Runnable starter;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int begin = position;
            position = Math.min(text.length(), position + Math.max(1, TICK_MS / msPerChar()));
            listener.onSpeakProgress(position * 100 / text.length(), begin, position);
            if (position < text.length()) {
                handler.postDelayed(this, TICK_MS);
            } else {
                speaking = false;
                listener.onCompleted(null);
            }
        }
    };

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    // "params" with a null value clears every parameter.
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        this.text = text == null ? "" : text;
        this.listener = listener;
        position = 0;
        paused = false;
        speaking = true;
        final SpeechError missing = missingVoice();
        starter = new Runnable() {
            @Override
            public void run() {
                if (missing != null) {
                    speaking = false;
                    listener.onCompleted(missing);
                    return;
                }
                listener.onBufferProgress(100, 0, SpeechSynthesizer.this.text.length(), null);
                listener.onSpeakBegin();
                if (SpeechSynthesizer.this.text.length() == 0) {
                    speaking = false;
                    listener.onCompleted(null);
                } else {
                    handler.postDelayed(tick, TICK_MS);
                }
            }
        };
        handler.post(starter);
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacks(tick);
        if (starter != null) {
            handler.removeCallbacks(starter);
        }
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private int msPerChar() {
        int speed = 50;
        try {
            speed = Integer.parseInt(params.get("speed"));
        } catch (NumberFormatException e) {
            // not set or not a number: default speed
        }
        return 12000 / (Math.max(0, Math.min(100, speed)) + 50);
    }

    private SpeechError missingVoice() {
        if (!"local".equals(params.get("engine_type"))) {
            return null;
        }
        String paths = params.get("tts_res_path");
        if (paths == null || paths.length() == 0) {
            return new SpeechError(21001, "no local voice resource");
        }
        for (String path : paths.split(";")) {
            if (!new File(path).isFile()) {
                return new SpeechError(21001, "local voice resource missing: " + path);
            }
        }
        return null;
    }
}
