/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.IAuditableHandle;

import java.util.ArrayList;
import java.util.List;

public interface IWorkspaceSearchCriteria {
	int WORKSPACES = 0;
	int STREAMS = 1;

	IFactory FACTORY = new IFactory() {
		public IWorkspaceSearchCriteria newInstance() {
			return new IWorkspaceSearchCriteria() {
				private final List<IAuditableHandle> owners = new ArrayList<IAuditableHandle>();
				private int kind = -1;

				public List<IAuditableHandle> getFilterByOwnerOptional() {
					return owners;
				}

				public IWorkspaceSearchCriteria setKind(int kind) {
					this.kind = kind;
					return this;
				}

				public int getKind() {
					return kind;
				}
			};
		}
	};

	interface IFactory {
		IWorkspaceSearchCriteria newInstance();
	}

	/** Owners to match, any of them; empty means every owner. */
	List<IAuditableHandle> getFilterByOwnerOptional();

	/** STREAMS or WORKSPACES; unset (-1) finds both. */
	IWorkspaceSearchCriteria setKind(int kind);

	int getKind();
}
