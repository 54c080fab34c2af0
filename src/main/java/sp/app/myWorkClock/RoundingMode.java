package sp.app.myWorkClock;

/**
 * Rounding mode enumerator
 */
public enum RoundingMode {
	/**
	 * Stored codes come from explicit mapping in Project, not from declaration order.
	 */
	NearestValue, RoundDown, RoundUp,
}
