/*
 * Runs the query plugin's user interface test classes as one JUnit suite, in the listed order.
 */
package com.ibm.team.enterprise.metadata.query.ui.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ NavigatorTest.class, PreferencePageTest.class, ManageQueriesTest.class, StreamScanningTest.class, QueryEditorTest.class, RowActionsTest.class, RunQueryTest.class, LoadTest.class })
public class AllTests {
}
