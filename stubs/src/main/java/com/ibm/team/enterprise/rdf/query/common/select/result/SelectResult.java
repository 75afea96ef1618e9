/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.rdf.query.common.select.result;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/** One result row: its bindings, in order. */
public class SelectResult {
	private final List<Binding> bindings = new ArrayList<Binding>();

	public void add(Binding binding) {
		bindings.add(binding);
	}

	/** The bindings themselves (not a copy). */
	public List<Binding> getBindings() {
		return bindings;
	}

	public ListIterator<Binding> listIterator() {
		return bindings.listIterator();
	}

	public String toString() {
		return bindings.toString();
	}
}
