package eu.sydario.commons.util;

/**
 * Two values held together, either of them may be null.
 */
public class Pair<F, S> {

	private F first;

	private S second;

	public Pair() {
	}

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
