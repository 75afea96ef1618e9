/*
 * Reads and saves three show-attribute flags (custom, built-in and scanner) in the dialog settings
 * passed in, which Activator builds from its plug-in dialog settings. Each flag is stored as a
 * boolean under a fixed key.
 */
package com.ibm.team.enterprise.metadata.query.ui;

import org.eclipse.jface.dialogs.IDialogSettings;

public class QueryUISettings {

    private static final String SHOW_CUSTOM_ATTRIBUTES = "showCustomAttributes";
    private static final String SHOW_BUILT_IN_ATTRIBUTES = "showBuiltInAttributes";
    private static final String SHOW_SCANNER_ATTRIBUTES = "showScannerAttributes";
    private IDialogSettings dialogSettings;

    public QueryUISettings(IDialogSettings dialogSettings) {
        this.dialogSettings = dialogSettings;
    }

    /**
     * No stored default: getBoolean of a missing key yields false, so custom attributes stay
     * hidden until true is saved.
     */
    public boolean isShowCustom() {
        return dialogSettings.getBoolean(SHOW_CUSTOM_ATTRIBUTES);
    }

    /**
     * A missing key means true here, but once any value is saved the stored value wins.
     */
    public boolean isShowBuiltIn() {
        //Default value of true
        if (!hasSettings(SHOW_BUILT_IN_ATTRIBUTES))
            return true;
        return dialogSettings.getBoolean(SHOW_BUILT_IN_ATTRIBUTES);
    }

    public boolean isShowScanner() {
        //Default value of true
        if (!hasSettings(SHOW_SCANNER_ATTRIBUTES))
            return true;
        return dialogSettings.getBoolean(SHOW_SCANNER_ATTRIBUTES);
    }

    public void saveShowCustom(boolean isShowCustom) {
        dialogSettings.put(SHOW_CUSTOM_ATTRIBUTES, isShowCustom);
    }
    public void saveShowBuiltIn(boolean isShowBuiltIn) {
        dialogSettings.put(SHOW_BUILT_IN_ATTRIBUTES, isShowBuiltIn);
    }
    public void saveShowScanner(boolean isShowScanner) {
        dialogSettings.put(SHOW_SCANNER_ATTRIBUTES, isShowScanner);
    }
    
    /**
     * Checks only that a value exists under the key, so a stored "false" still counts as present.
     */
    public boolean hasSettings(String id){
        if(dialogSettings.get(id)!=null)
            return true;
        else
            return false;
    }
    
    
}
