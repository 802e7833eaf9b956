/*
 * Draws a set of bitmaps that fall down the view and wrap back to the top, driven by an endlessly
 * repeating ValueAnimator. addFlakes decodes one icon per new flake and appends a Flake to the
 * flakes list, and numFlakes, kept in step through setNumFlakes, bounds the loops in both the
 * animator callback and onDraw. Each animator tick moves every flake by its speed times the
 * elapsed wall-clock time and calls invalidate. onDraw then paints each flake at its position and
 * counts frames for an fps estimate. onSizeChanged rebuilds nine flakes and restarts the animation
 * whenever the view gets a new size.
 */
package com.lanvanix.alock.ads.shuffle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.lanvanix.alock.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * This View animates falling droids. The number of droids is controlled by
 * addFlakes/subtractFlakes.
 */
public class FlakeView extends View {

	/**
	 * Loop bound for both updating and drawing; it must match flakes.size(), or get(i) runs past
	 * the list or some flakes are skipped.
	 */
	int numFlakes = 0;
	ArrayList<Flake> flakes = new ArrayList<Flake>();

	/**
	 * Runs from 0 to 1 over 3000 ms and repeats forever; only its update callbacks matter, because
	 * the listener never reads the animated value.
	 */
	public ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
	/**
	 * startTime opens the current fps window; prevTime holds the time of the last position update
	 * and is used to compute each tick's delta.
	 */
	long startTime, prevTime;
	Bitmap droid;

	Paint textPaint;
	int frames = 0;
	float fps = 0;
	/**
	 * Reused for every flake; setTranslate replaces its previous contents each time.
	 */
	Matrix m = new Matrix();
	String fpsString = "";
	String numFlakesString = "";

	int getNumFlakes() {
		return numFlakes;
	}

	private void setNumFlakes(int quantity) {
		numFlakes = quantity;
		numFlakesString = "numFlakes: " + numFlakes;
	}

	public void addFlakes(int quantity) {
		int min = 1;
		int max = 3;
		Random ra =new Random();
		// nextInt(3) gives 0 to 2, so the % 3 leaves it unchanged and numCount is 1, 2 or 3. It is
		// drawn once per call, so every flake added in one call comes from the same icon group.
		int numCount = ra.nextInt(max) % (max- min +1) + min;

		for (int i = 0; i < quantity; ++i) {

			droid = null;
			switch (numCount) {
				case 1:
					int min1 = 11;
					int max1 = 13;
					Random ra1 =new Random();
					// nextInt(13) gives 0 to 12 and % 3 folds that to 0 to 2, so min1 is 11, 12 or
					// 13. For example, a draw of 7 gives 7 % 3 = 1 and min1 = 12, which picks
					// lucky_icon2. Five of the thirteen draws map to 11, so 11 comes up slightly
					// more often.
					min1 = ra1.nextInt(max1) % (max1- min1 +1) + min1;
					switch (min1) {
						case 11:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon1);
							break;
						case 12:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon2);
							break;
						case 13:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon2_1);
							break;
						default:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon1);
							break;
					}
					// The chosen code (11 to 13 here, 21 to 23 and 31 to 33 in the other groups)
					// is passed to createFlake together with the view width and the bitmap.
					flakes.add(Flake.createFlake(getWidth(), droid, getContext(), min1));
					break;
				case 2:
					int min2 = 21;
					int max2 = 23;
					Random ra2 =new Random();
					min2 = ra2.nextInt(max2) % (max2- min2 +1) + min2;
					switch (min2) {
						case 21:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon3_1);
							break;
						case 22:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon3);
							break;
						case 23:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon3_2);
							break;
						default:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon3);
							break;
					}
					flakes.add(Flake.createFlake(getWidth(), droid, getContext(), min2));
					break;
				case 3:
					int min3 = 31;
					int max3 = 33;
					Random ra3 =new Random();
					min3 = ra3.nextInt(max3) % (max3- min3 +1) + min3;
					switch (min3) {
						case 31:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon4_1);
							break;
						case 32:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon4);
							break;
						case 33:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon4_2);
							break;
						default:
							droid = BitmapFactory.decodeResource(getResources(),
									R.drawable.lucky_icon4);
							break;
					}
					flakes.add(Flake.createFlake(getWidth(), droid, getContext(), min3));
					break;
				default:
					droid = BitmapFactory.decodeResource(getResources(),
							R.drawable.lucky_icon1);
					flakes.add(Flake.createFlake(getWidth(), droid, getContext(), numCount));
			}
		}
		// Adds to the count rather than replacing it, so a caller that rebuilds the list must zero
		// numFlakes first, as onSizeChanged does.
		setNumFlakes(numFlakes + quantity);
	}

	/**
	 * Removes flakes from the end of the list: with numFlakes 9 and quantity 2 it removes index 8,
	 * then index 7. quantity must not exceed numFlakes, or remove gets a negative index and
	 * throws.
	 */
	void subtractFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			int ii = numFlakes - i - 1;
			flakes.remove(ii);
		}
		setNumFlakes(numFlakes - quantity);
	}

	public FlakeView(Context context) {
		super(context);
		int min = 1;
		int max = 3;
		Random ra =new Random();
		// Same 1-to-3 draw as in addFlakes; the droid bitmap chosen here is overwritten as soon as
		// addFlakes runs.
		int numCount = ra.nextInt(max) % (max- min +1) + min;
		switch (numCount) {
			case 1:
				droid = BitmapFactory.decodeResource(getResources(),
						R.drawable.lucky_icon1);
				break;
			case 2:
				droid = BitmapFactory.decodeResource(getResources(),
						R.drawable.lucky_icon2);
				break;
			case 3:
				droid = BitmapFactory.decodeResource(getResources(),
						R.drawable.lucky_icon3);
				break;
			default:
				droid = BitmapFactory.decodeResource(getResources(),
						R.drawable.lucky_icon1);
				break;
		}
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// Dividing by 100 makes secs count tenths of a second. A 16 ms frame gives 0.16,
				// so a flake with speed 50 moves 8 units that tick.
				float secs = ((float)(now - prevTime)) / 100f;
				prevTime = now;
				for (int i = 0; i < numFlakes; ++i) {
					// Update flake positions
					Flake flake = flakes.get(i);
					flake.y += (flake.speed * secs);
					// Setting y to minus the flake's height puts it just above the top edge, so it
					// slides back into view.
					if (flake.y > getHeight()) {
						// If flake goes off the bottom of the screen, reset to top
						flake.y = 0 - flake.height;
					}
					flake.rotation = flake.rotation + (flake.rotationSpeed * secs);
				}
				// Force the view to redraw with new flake positions
				invalidate();

			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(3000);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Add droids whenever we resize (namely on first launch)
		super.onSizeChanged(w, h, oldw, oldh);
		flakes.clear();
		numFlakes = 0;
		// getWidth already returns the new width by the time onSizeChanged runs, so the new flakes
		// are placed across the resized view.
		addFlakes(9);

		// Reset animation state
		animator.cancel();
		startTime = System.currentTimeMillis();
		// prevTime is reset before start so that the first tick's delta does not include the time
		// since the previous run.
		prevTime = startTime;
		frames = 0;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < numFlakes; ++i) {
			Flake flake = flakes.get(i);
			// The two translations cancel the half-size offset, leaving a net move to (x, y). With
			// width 40 and x 100, the matrix moves by -20 and then +120, so the left edge lands at
			// 100.
			m.setTranslate(-flake.width / 2, -flake.height / 2);
			m.postTranslate(flake.width / 2 + flake.x, flake.height / 2 +
							flake.y);
			canvas.drawBitmap(flake.bitmap, m, null);
		}
		++frames;
		// Track frames per second
		long now = System.currentTimeMillis();
		long elapsedTime = now - startTime;
		// Recomputes fps about once a second: 62 frames over 1033 ms gives roughly 60. The window
		// and the frame counter then restart.
		if (elapsedTime > 1000) {
			float secs = (float) elapsedTime / 1000f;
			fps = (float) frames / secs;
			startTime = now;
			frames = 0;
		}
	}
	public void pause() {
		// Cancelling stops the update callbacks, so the flakes stay frozen until resume starts the
		// animator again.
		animator.cancel();
	}

	public void resume() {
		animator.start();
	}

}
