/*
 * Adapts query nodes to IMenuOperationTarget so that navigator menu operations reach
 * QueryMenuOperationTarget.
 */
package com.ibm.team.enterprise.metadata.query.ui.navigator;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

public class QueryDomainAdapterFactory implements IAdapterFactory {
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // A new target is built per request; any other adapter type or object gets null.
        if (adapterType == IMenuOperationTarget.class
            && adaptableObject instanceof QueryNodeEE) {
            return new QueryMenuOperationTarget();
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public Class[] getAdapterList() {
        return new Class[] { IMenuOperationTarget.class };
    }
}
