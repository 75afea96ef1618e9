/*
 * Walks the Team Artifacts tree from the sample repository down to the Shared Queries node of two
 * project areas and checks which saved queries each lists. Each TestUtil.child call is given the
 * node the call before returned, so the steps must run in this order. TestUtil.expand gives the
 * nodes under Shared Queries. Banking's are gathered by label and compared as a sorted list, while
 * Insurance's must be empty.
 */
package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.navigator.SharedQueriesNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.navigator.SourceCodeDataNodeEE;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.junit.Test;

/** Team Artifacts shows repository > project area > Source Code Data > Shared Queries > the saved queries. */
public class NavigatorTest {
	@Test
	public void sharedQueriesListTheProjectAreasSavedQueries() throws Exception {
		TeamArtifactsNavigator view = TestUtil.teamArtifacts();
		TreeViewer viewer = view.getViewer();
		Object repository = TestUtil.child(viewer, null, "Sample repository [https://localhost:9443/ccm]"); //$NON-NLS-1$
		Object projectArea = TestUtil.child(viewer, repository, "Banking"); //$NON-NLS-1$
		Object sourceCodeData = TestUtil.child(viewer, projectArea, "Source Code Data"); //$NON-NLS-1$
		// The node's type is checked before going deeper so that a wrong node fails here rather
		// than at a later lookup.
		assertTrue(sourceCodeData instanceof SourceCodeDataNodeEE);
		assertNotNull("the plug-in is started", Activator.getDefault()); //$NON-NLS-1$
		Object sharedQueries = TestUtil.child(viewer, sourceCodeData, "Shared Queries"); //$NON-NLS-1$
		assertTrue(sharedQueries instanceof SharedQueriesNodeEE);

		List<String> names = new ArrayList<String>();
		for (Object query : TestUtil.expand(viewer, sharedQueries)) {
			assertTrue(query instanceof QueryNodeEE);
			names.add(((QueryNodeEE) query).getLabel());
		}
		// The tree order is not asserted, only the labels, so they are put in natural String order
		// first; "COBOL" sorts before "Copybooks" because uppercase 'O' precedes lowercase 'o'.
		names.sort(null);
		assertEquals(List.of("COBOL programs", "Copybooks in Accounts"), names); //$NON-NLS-1$ //$NON-NLS-2$

		// the other project area has no saved queries
		Object insurance = TestUtil.child(viewer, repository, "Insurance"); //$NON-NLS-1$
		Object insuranceQueries = TestUtil.child(viewer, TestUtil.child(viewer, insurance, "Source Code Data"), "Shared Queries"); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty result from expanding the node means the project area lists no queries.
		assertTrue(TestUtil.expand(viewer, insuranceQueries).isEmpty());
	}
}
