/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.IAuditableHandle;

import java.util.ArrayList;
import java.util.List;

public interface IComponentSearchCriteria {
	IFactory FACTORY = new IFactory() {
		public IComponentSearchCriteria newInstance() {
			final List<IAuditableHandle> owners = new ArrayList<IAuditableHandle>();
			return new IComponentSearchCriteria() {
				public List<IAuditableHandle> getFilterByOwnerOptional() {
					return owners;
				}
			};
		}
	};

	interface IFactory {
		IComponentSearchCriteria newInstance();
	}

	/** Owners to match, any of them; empty means every owner. */
	List<IAuditableHandle> getFilterByOwnerOptional();
}
