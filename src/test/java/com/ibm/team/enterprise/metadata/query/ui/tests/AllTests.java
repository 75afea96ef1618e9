package com.ibm.team.enterprise.metadata.query.ui.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ NavigatorTest.class, PreferencePageTest.class })
public class AllTests {
}
