package unnamed;

/**
 * Holds piecewise linear keyframe curves for a value (x) and a y, each read through its own
 * cursor that only moves forward.
 */
public final class Curve {
	private int[] times;
	private int[] values;
	private int[] yTimes;
	private int[] yValues;
	private int timeIndex;
	private int yIndex;

	/**
	 * owner is not kept.
	 */
	public Curve(OpeningScene owner) {}

	public final boolean isAtStart() {
		if (timeIndex == 0) {
			return true;
		}
		return false;
	}

	public final boolean isAtEnd() {
		if (timeIndex == times.length) {
			return true;
		}
		return false;
	}

	/**
	 * times must ascend and calls must come in non-decreasing time order. The cursor moves past every
	 * keyframe the time has reached, and nothing here moves it back.
	 */
	public final int interpolateValue(int time) {
		int value = 0;
		if (time < times[0]) {
			value = values[0];
			return value;
		}
		if (time > times[(times.length - 1)]) {
			value = values[(times.length - 1)];
			return value;
		}
		// On the first call at or past times[0] this moves the cursor off 0, so index - 1 below
		// stays valid.
		while (time >= times[timeIndex]) {
			timeIndex += 1;
			if (timeIndex >= times.length) {
				value = values[(times.length - 1)];
				return value;
			}
		}
		// The result is a truncated integer: times {0, 100}, values {0, 255} and time 40 give 255
		// * 40 / 100 = 102.
		value =
				values[(timeIndex - 1)]
						+ (values[timeIndex] - values[(timeIndex - 1)])
								* (time - times[(timeIndex - 1)]) / (times[timeIndex] - times[(timeIndex - 1)]);

		return value;
	}

	/**
	 * Follows the same rules as interpolateValue, with its own cursor.
	 */
	public final int interpolateY(int time) {
		int y = 0;
		if (time < yTimes[0]) {
			y = yValues[0];
			return y;
		}
		if (time > yTimes[(yTimes.length - 1)]) {
			y = yValues[(yTimes.length - 1)];
			return y;
		}
		while (time >= yTimes[yIndex]) {
			yIndex += 1;
			if (yIndex >= yTimes.length) {
				y = yValues[(yTimes.length - 1)];
				return y;
			}
		}
		y =
				yValues[(yIndex - 1)]
						+ (yValues[yIndex] - yValues[(yIndex - 1)])
								* (time - yTimes[(yIndex - 1)]) / (yTimes[yIndex] - yTimes[(yIndex - 1)]);

		return y;
	}

	// Fades alpha from 255 down in ten steps over the last segment; -1 outside it
	public final int getFadeColor(int time) {
		int elapsed = 0;
		int span = 0;
		int step = 10;
		int steps = 10;
		int alpha = 255;
		int color = -1;
		// -1 is opaque white, 0xFFFFFFFF.
		if (times.length < 2) {
			color = -1;
		} else if ((time >= times[(times.length - 2)]) && (time < times[(times.length - 1)])) {
			elapsed = time - times[(times.length - 2)];
			span = times[(times.length - 1)] - times[(times.length - 2)];
			// A span of 1000 and elapsed 350 give step 3 and alpha 255 - 76 = 179, which is
			// 0xB3FFFFFF. Because time stays below the last key, alpha never drops under 26.
			step = elapsed * steps / span;
			alpha -= step * 255 / steps;
			color = alpha << 24 | 0xFFFFFF;
		} else {
			color = -1;
		}
		return color;
	}

	/**
	 * Arrays are stored as given, so later changes by the caller show through.
	 */
	static int[] setTimes(Curve curve, int[] times) {
		curve.times = times;
		return times;
	}

	static int[] setValues(Curve curve, int[] values) {
		curve.values = values;
		return values;
	}

	static int[] setYTimes(Curve curve, int[] yTimes) {
		curve.yTimes = yTimes;
		return yTimes;
	}

	static int[] setYValues(Curve curve, int[] yValues) {
		curve.yValues = yValues;
		return yValues;
	}

	static int[] getValues(Curve curve) {
		return curve.values;
	}

	static int[] getYValues(Curve curve) {
		return curve.yValues;
	}
}
