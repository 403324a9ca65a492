package vintage.audio.tools.soundbooster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bass knob: a dial from 0 to 1000, turned by dragging around its centre. The dial sweeps 270
 * degrees clockwise, from the lower left (0) over the top (500) to the lower right (1000).
 */
public class PotentiometerView extends View {

	public interface PotentiometerListener {
		void onPotentiometerChanged(int progress);
	}

	private static final int MAX = 1000;
	private static final float START_ANGLE = 135, SWEEP = 270;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;
	private boolean on = false;
	private PotentiometerListener listener = null;

	public PotentiometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setOn(boolean on) {
		this.on = on;
		invalidate();
	}

	public void setPotentiometerListener(PotentiometerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen angles grow clockwise, since y grows downwards.
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		double fromStart = (angle - START_ANGLE + 720) % 360;
		// A touch in the gap at the bottom goes to the nearer end.
		if (fromStart > SWEEP)
			fromStart = fromStart > (SWEEP + 360) / 2 ? 0 : SWEEP;
		setProgress((int) Math.round(fromStart * MAX / SWEEP));
		if (listener != null)
			listener.onPotentiometerChanged(progress);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
		paint.setColor(on ? 0xFF15803D : 0xFF4B5563);
		canvas.drawCircle(cx, cy, r, paint);
		double mark = Math.toRadians(START_ANGLE + SWEEP * progress / MAX);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(r / 8);
		canvas.drawLine(cx, cy, cx + (float) (Math.cos(mark) * r), cy + (float) (Math.sin(mark) * r), paint);
	}
}
