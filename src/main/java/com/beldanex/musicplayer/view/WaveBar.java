package com.beldanex.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.prio.music.player.zm.R;

/**
 * The playing mark of a song row: three bars that move while the song plays and stand still while
 * it is paused.
 */
public class WaveBar extends View {
    private static final int BARS = 3;
    private static final long FRAME_MILLIS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // While playing each bar cycles through four heights, out of step with its neighbours.
            float level = playing ? ((frame + i) % 4 + 1) / 4f : 0.5f;
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        if (playing) {
            frame++;
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
