/*
 * Holds this package's translated strings as public static fields. NLS.initializeMessages fills
 * them when the class loads, from the properties bundle named by BUNDLE_NAME, matching each field
 * to the property key with the same name. Renaming a field therefore means renaming its key as
 * well. Callers read the strings directly as Messages.X, as LoadActionBase and
 * NewMetadataQueryAction do.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Dot-separated base name of the properties bundle; its files live in this package's resource
	 * folder.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.action.messages"; //$NON-NLS-1$
	
	public static String AddConditionsAction_LABEL;
	public static String RemoveChildrenAction_LABEL;
	public static String RemoveConditionAction_LABEL;
	public static String OpenDependencyEditorAction_LABEL;
	/**
	 * Read by the NewMetadataQueryAction constructor as the action's text.
	 */
	public static String NewMetadataQueryAction_LABEL;
	public static String EditMetadataQueryAction_LABEL;
	public static String EditMetadataQueryAction_ERROR;
	public static String RunAction_LABEL;
	public static String RunQueryDialog_TITLE;
	public static String RunQuery_ERROR;
	public static String RunQuery_STREAMS_LOCKED_ERROR;
	public static String RunQuery_STREAMS_LOCKED_ERROR_2;
	public static String RunQuery_STREAMS_LOCKED_WARNING;
	public static String DeleteMetadataQueryAction_LABEL;
	public static String DeleteMetadataQueryAction_CONFIRM_TITLE;
	public static String DeleteMetadataQueryAction_CONFIRM_MESSAGE;
	public static String DeleteMetadataQueryAction_MESSAGE_LABEL;
	public static String DeleteMetadataQueryAction_ERROR;
	public static String DuplicateMetadataQueryAction_LABEL;
	public static String DuplicateMetadataQueryAction_COPYNAME1;
	public static String DuplicateMetadataQueryAction_COPYNAME2;
	public static String DuplicateMetadataQueryAction_ERROR;
	public static String ImpactAnalysisAction_LABEL;
	public static String OpenDefaultEditorAction_LABEL;
	public static String ResetMetadataAction_LABEL;
	public static String ResetMetadataAction_ConfirmReset;
	public static String ResetMetadataAction_ResetMessage;
	public static String UpdateMetadataAction_LABEL;	
	public static String UpdateMetadataAction_ConfirmReset;
	public static String UpdateMetadataAction_ResetMessage;
	public static String RenameMetadataQueryAction_LABEL;
	public static String RenameMetadataQueryAction_ERROR;
	public static String RenameMetadataQueryAction_ERROR1;
	public static String RenameMetadataQueryAction_ERROR2;
	public static String RenameQueryDialog_TITLE;
	public static String RenameQueryDialog_MESSAGE;
	public static String SetStreamsForScanning_LABEL;
	public static String ResetMetadataAction_RescanOperation_LABEL;
	public static String ResetMetadataAction_RescanOperation_ERROR;
	public static String UpdateMetadataAction_Operation_LABEL;
	public static String UpdateMetadataAction_Operation_ERROR;
	public static String ShowRepositoryFileAction_LABEL;
	public static String OpenDefaultEditorAction_NoLocalFile_Title;
	public static String OpenDefaultEditorAction_NoLocalFile_Message;
	public static String OpenDefaultEditorAction_RepositoryFileError_Title;
	public static String OpenDefaultEditorAction_RepositoryFileError_Message;
	public static String OpenDefaultEditorAction_NoRepositoryConnection_Title;
	public static String OpenDefaultEditorAction_NoRepositoryConnection_Message;
	public static String SetStreamScanningFromSourceControlAction_SUCCESS_STREAMS;
	public static String SetStreamScanningFromSourceControlAction_IGNORE_STREAMS;
	public static String SetStreamScanningFromSourceControlAction_MESSAGE_TITLE;
	public static String SetStreamScanningFromSourceControlAction_ERROR_OCCURRED;
	public static String SetStreamScanningFromSourceControlAction_NO_STREAM_NEED_TO_BE_SET;
	/**
	 * Passed to the Action constructor by LoadWithDependenciesAction as its label.
	 */
	public static String LoadWithDependenciesAction_LABEL;
	public static String SparseLoadAction_LABEL;
	/**
	 * Logged through Activator together with the exception, and used as the dialog message
	 * whenever the load runnable fails.
	 */
	public static String LoadActionBase_ErrorWhileLoading;
	/**
	 * Serves two uses: it is the dialog text when no repository resolves, and it is the
	 * TeamRepositoryException message thrown by the unshare resolver.
	 */
	public static String LoadActionBase_ErrorFindingRepo;
	/**
	 * Shown with the underlying exception when resolving the repository or logging in fails.
	 */
	public static String LoadActionBase_ErrorLoggingIn;
	/**
	 * Passed through NLS.bind with the unshared file's local path, so its text takes one {0}
	 * argument.
	 */
	public static String LoadActionBase_FileUnshared;
	/**
	 * Shown when elements of the selection resolve to repositories with different ids.
	 */
	public static String LoadActionBase_MultipleRepos;
	public static String SourceCodeData_ERROR_TITLE;
	public static String ImpactAnalysis_ERROR_TITLE;
	public static String ImpactAnalysis_ERROR_FILE_NOT_SHARED;
	public static String ImpactAnalysis_General_Error;
	public static String ImpactAnalysis_ERROR_NO_STREAM;
	public static String SourceCodeData_NO_READ_PERMISSION;
	public static String ExportAllScdQueryResultAction_TITLE;
	public static String ExportAllScdQueryResultAction_OVERWRITE_CONFIRM;
	public static String ExportAllScdQueryResultAction_ERROR;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
