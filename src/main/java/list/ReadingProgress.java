/*
 * An immutable pair compared by value: two progresses are equal only when both numerator and
 * denominator match. So 3 of 10 and 6 of 20 are not equal.
 */
package list;

/**
 * How far a book is read: page numerator of denominator pages.
 */
public final class ReadingProgress {
	public final long numerator;
	public final long denominator;

	public ReadingProgress(long numerator, long denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ReadingProgress
				&& numerator == ((ReadingProgress) other).numerator
				&& denominator == ((ReadingProgress) other).denominator;
	}

	@Override
	public int hashCode() {
		// Example: 3 of 10 hashes to 3*31+10 = 103. The long sum is cut to its low 32 bits.
		return (int) (numerator * 31 + denominator);
	}
}
