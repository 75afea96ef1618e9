/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

/**
 * A sort criterion: an attribute and a direction. A sort column that belongs to a select clause
 * reports a change of its direction to the clause's listeners.
 */
public class AttributeSortColumn extends AttributeColumn {

	public enum Direction {
		ASCENDING,
		DESCENDING
	}

	private Direction direction;
	private SelectClause owner;

	public AttributeSortColumn(IAttribute attribute) {
		this(attribute, Direction.ASCENDING);
	}

	public AttributeSortColumn(IAttribute attribute, Direction direction) {
		super(attribute);
		this.direction = direction;
	}

	/** A copy with the same attribute and direction, belonging to no select clause. */
	public AttributeSortColumn(AttributeSortColumn other) {
		this(other.getAttribute(), other.getDirection());
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		if (this.direction == direction)
			return;
		this.direction = direction;
		if (owner != null)
			owner.sortColumnChanged(this);
	}

	void setOwner(SelectClause owner) {
		this.owner = owner;
	}
}
