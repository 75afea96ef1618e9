package com.ibm.team.enterprise.metadata.query.ui.pref;

/**
 * Preference constants used by this plug-in
 */
public interface IPreferenceConstants {
 
    /**
     * Preference indicating the startup mode.
     */
	public static final String STARTUP_MODE = "STARTUP_MODE";          //$NON-NLS-1$
    /**
     * Key under which the preference page stores the startup checkbox state; STARTUP_MODE is a
     * separate key.
     */
    public static final String STARTUP_MODE_PROMPT = "STARTUP_MODE_PROMPT";   //$NON-NLS-1$

    /**
     * Preference indicating the warning mode.
     */
    public static final String WARNING_MODE_PROMPT = "WARNING_MODE_PROMPT";      //$NON-NLS-1$
    
}
