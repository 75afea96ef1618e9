/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IRelativeLocation;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** A relative path kept as its name segments; a segment is one name even when it holds a slash. */
public class RelativeLocation implements IRelativeLocation {
	private final String[] segments;

	public RelativeLocation(String... segments) {
		this.segments = segments.clone();
	}

	public String[] segments() {
		return segments.clone();
	}

	public String segment(int index) {
		return index >= 0 && index < segments.length ? segments[index] : null;
	}

	public int segmentCount() {
		return segments.length;
	}

	public boolean isEmpty() {
		return segments.length == 0;
	}

	public String getName() {
		return segments.length == 0 ? "" : segments[segments.length - 1]; //$NON-NLS-1$
	}

	public IRelativeLocation removeFirstSegments(int count) {
		return new RelativeLocation(Arrays.copyOfRange(segments, Math.min(count, segments.length), segments.length));
	}

	public IRelativeLocation removeLastSegments(int count) {
		return new RelativeLocation(Arrays.copyOf(segments, Math.max(segments.length - count, 0)));
	}

	public IRelativeLocation append(String segment) {
		String[] result = Arrays.copyOf(segments, segments.length + 1);
		result[segments.length] = segment;
		return new RelativeLocation(result);
	}

	public IPath toPath() {
		IPath path = Path.EMPTY;
		for (String segment : segments)
			path = path.append(segment);
		return path;
	}

	/** True when this location holds the other one, or is the same. */
	public boolean isPrefixOf(IRelativeLocation other) {
		String[] theirs = other.segments();
		return theirs.length >= segments.length && Arrays.equals(segments, Arrays.copyOf(theirs, segments.length));
	}

	public String toString() {
		return String.join("/", segments); //$NON-NLS-1$
	}

	public boolean equals(Object other) {
		return other instanceof RelativeLocation && Arrays.equals(((RelativeLocation) other).segments, segments);
	}

	public int hashCode() {
		return Arrays.hashCode(segments);
	}
}
