/*
 * Wraps one MetadataQueryChangeEvent, possibly null, and forwards reads to it. With null, each
 * getter returns null, except the sub type, which falls back to SubType.NA, and
 * isExpressionChangeEventType, which gives false.
 */
package com.ibm.team.enterprise.metadata.query.ui.event;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.Type;
import com.ibm.team.enterprise.metadata.query.common.Statement;

/**
 * Wrapper class for a MetadataQueryChangeEvent that also handles an undefined (null)
 * event, so callers don't need to check for it.
 */
public class WorkingCopyChangeEvent {

	private MetadataQueryChangeEvent queryEvent;

    public WorkingCopyChangeEvent(MetadataQueryChangeEvent event) {
    	this.queryEvent = event;
    }
    
    public Expression getExpression() {
    	if (queryEvent != null) {
    		return queryEvent.getExpression();
    	}
    	return null;
    }

    public Type getMetadataQueryChangeEventType() {
    	if (queryEvent != null) {
    		return queryEvent.getType();
    	}
    	return null;
    }
    
    public SubType getMetadataQueryChangeEventSubType() {
    	if (queryEvent != null) {
    		return queryEvent.getSubType();
    	}
    	// Returning NA instead of null lets callers switch on the sub type without a null check.
    	return SubType.NA;
        
    }

    /**
     * The only getter that exposes the wrapped event itself, so it can return null.
     */
    public MetadataQueryChangeEvent getMetadataQueryChangeEvent() {
        return queryEvent;
    }

    public Statement getStatement() {
    	if (queryEvent != null) {
    		return queryEvent.getStatement();
    	}
    	return null;
    }
    
    /**
     * True only when a wrapped event exists and its type is TERM_CHANGED; every other type, or no
     * event, gives false.
     */
    public boolean isExpressionChangeEventType() {
    	if (queryEvent == null) {
    		return false;
    	}
    	
    	if (queryEvent.getType() == Type.TERM_CHANGED) {
    		return true;
    	} else {
    		return false;
    	}
    }
  
}
