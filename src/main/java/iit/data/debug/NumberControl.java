/*
 * Numeric debug control whose toString reports label, value and range.
 */
package iit.data.debug;

/**
 * A numeric control within [min, max]; integral ones take whole numbers.
 */
public class NumberControl extends BaseControl {

	public double min;
	public double max;
	public double value;
	public boolean integral;

	public NumberControl(String label, String description, double min, double max, double value) {
		this(label, description, min, max, value, false);
	}

	public NumberControl(String label, String description, double min, double max, double value, boolean integral) {
		super(label, description);
		this.min = min;
		this.max = max;
		this.value = value;
		this.integral = integral;
	}

	public String toString() {
		// Example: label gain, value 3.7, range 0 to 10 gives "gain=3 [0.0,10.0]" when integral,
		// as the cast to long drops the fraction, and "gain=3.7 [0.0,10.0]" otherwise.
		return label + "=" + (integral ? String.valueOf((long) value) : String.valueOf(value)) + " [" + min + "," + max + "]";
	}
}
