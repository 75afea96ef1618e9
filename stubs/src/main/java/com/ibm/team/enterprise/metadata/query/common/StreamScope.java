/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a query looks: all streams, or one stream (by UUID) with the UUIDs of its components.
 */
public class StreamScope {
	private final Statement statement;
	private boolean allStreams = true;
	private String streamUUID;
	private final List<String> componentUUIDs = new ArrayList<String>();

	StreamScope(Statement statement) {
		this.statement = statement;
	}

	public boolean isAllStreams() {
		return allStreams;
	}

	public void setAllStreams(boolean allStreams) {
		if (this.allStreams == allStreams)
			return;
		this.allStreams = allStreams;
		changed();
	}

	/** The UUID of the one stream in scope, or null when none is chosen. */
	public String getStreamUUID() {
		return streamUUID;
	}

	public void setStreamUUID(String streamUUID) {
		if (streamUUID == null ? this.streamUUID == null : streamUUID.equals(this.streamUUID))
			return;
		this.streamUUID = streamUUID;
		changed();
	}

	/** The component UUIDs of the chosen stream; callers change this list in place. */
	public List<String> getComponentUUIDs() {
		return componentUUIDs;
	}

	private void changed() {
		statement.fireChange(new MetadataQueryChangeEvent(statement, MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED,
				MetadataQueryChangeEvent.SubType.NA, null));
	}
}
