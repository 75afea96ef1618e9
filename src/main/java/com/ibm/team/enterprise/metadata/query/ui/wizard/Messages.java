/*
 * Localised strings for the wizard package, loaded through the Eclipse NLS mechanism. When the
 * class loads, its static initializer passes the bundle base name to NLS.initializeMessages. That
 * call assigns each public static String field the bundle value whose key matches the field name.
 * Wizard code then reads these fields directly, and formats the ones that take inserts with
 * NLS.bind. For example, the impact-analysis result messages receive a result count and an object
 * name.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * The class is used only through its static fields; extending NLS brings in the static loading and
 * binding helpers.
 */
public class Messages extends NLS {

	/**
	 * This is the base name of the properties bundle. NLS looks for locale-suffixed variants of it
	 * before falling back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.wizard.messages"; //$NON-NLS-1$
	
	/**
	 * Every field name must match a key in the bundle exactly. A field with no matching key gets a
	 * placeholder "missing message" text from NLS instead of a translation. Fields must stay
	 * public, static and non-final so the initializer can assign them. Values containing {0} or
	 * {1} are meant to be formatted with NLS.bind.
	 */
	public static String ImpactAnalysisFirstPage_SearchType,
			ImpactAnalysisFirstPage_DependencyAnalysis,
			ImpactAnalysisFirstPage_ChangeImpactAnalysis,
			ImpactAnalysisFirstPage_SearchScope,
			ImpactAnalysisFirstPage_LogicalDependencySearch,
			ImpactAnalysisFirstPage_PhysicalDependencySearch,
			ImpactAnalysisFirstPage_BuildDefinition,
			
			ImpactAnalysisWizardTitle,
			ImpactAnalysisWizardPageTitle,
			ImpactAnalysisWizardPageDescription,
			
			ImpactAnalysisWizardPage_LogicalDependencySearchResults,
			ImpactAnalysisWizardPage_PhysicalDependencySearchResults,
			ImpactAnalysisWizardPage_LogicalChangeImpactSearchResults,
			ImpactAnalysisWizardPage_PhysicalChangeImpactSearchResults,

			ImpactAnalysisFirstPage_LanguageDefinition,
			ImpactAnalysisFirstPage_ProjectNotSharedWarning,
			ImpactAnalysisFirstPage_NotLoggedIntoRepositoryWarning,
			ImpactAnalysisFirstPage_SelectionButton,
			ImpactAnalysisFirstPage_Pending,
			ImpactAnalysisFirstPage_AdvancedSearch, 
			ImpactAnalysisFirstPage_ApplySearchPath, 
			
			ImpactAnalysisWizardPage_Progress,
	
    NewAttributeWizard_NewTitle,
    NewAttributeWizard_EditTitle,

    NewAttributeFirstPage_Title,
    NewAttributeFirstPage_NewDescription,
    NewAttributeFirstPage_EditDescription,
    NewAttributeFirstPage_NameLabel,
    NewAttributeFirstPage_NamespaceLabel,
    NewAttributeFirstPage_TypeLabel,
    NewAttributeFirstPage_ParentLabel,
    NewAttributeFirstPage_InvalidName1,
    NewAttributeFirstPage_InvalidName2,
    NewAttributeFirstPage_InvalidNamespace1,
    NewAttributeFirstPage_InvalidNamespace2,
    NewAttributeFirstPage_InvalidType,

    NewAttributeSecondPage_Title,
    NewAttributeSecondPage_Description,
    NewAttributeSecondPage_NoOperator,

    NewAttributeThirdPage_Title,
    NewAttributeThirdPage_Description,
    NewAttributeThirdPage_AvailableValueLabel,
    NewAttributeThirdPage_InitialValueLabel,

    SetStreamScanningWizardTitle,
    SetStreamScanningWizardPageTitle,
    SetStreamScanningWizardPageDescription,
		SetStreamScanningWizardTable,

		StreamScanningResetWizardTitle,
		StreamScanningResetWizardPageTitle,
		StreamScanningResetWizardFirstPageDescription,
		StreamScanningResetWizardDeleteButton,
		StreamScanningResetWizardResetButton,
		StreamScanningResetWizardUnlockButton,
		
		UpdateStreamWizardPageTitle,
		UpdateStreamWizardPageDescription,
    UpdateStreamWizardRequiresJazzAdmins,
    
		Job_RetrieveStreams_Name,
		Job_RetrieveScanStatus_Name,

        SparseLoadWizard_Error,
        SparseLoadWizard_Pending,
        SparseLoadWizard_FetchRWS_Job_Name,
        SparseLoadWizard_FetchComponentsJobName,
        SparseLoadWizard_FetchChildrenJobName,
        SparseLoadWizard_Title_LoadWithDependencies,
        SparseLoadWizard_Title_LoadFiles,
        SparseLoadWizard_Title_LoadRepositoryfiles,
        SparseLoadWizard_ErrorCalculatingFilesToLoad,
        SparseLoadWizard_ErrorInitializingRemoteLoadWizard,
        SparseLoadWizard_UnknownVersionableName,
        SparseLoadWizard_ReportError_InvalidLoad_1,
        SparseLoadWizard_ReportError_InvalidLoad_2,
        SparseLoadWizard_ReportError_SandboxesOverlap_1,
        SparseLoadWizard_ReportError_SandboxesOverlap_2,
        SparseLoadWizard_ReportError_SandboxesOverlap_3,
        SparseLoadWizard_CheckingLoadCondition_1,
        SparseLoadWizard_CheckingLoadCondition_2,
        SparseLoadWizard_BlindLoadPage_Title,
        SparseLoadWizard_BlindLoadPage_Description,
        SparseLoadWizard_BlindLoadPage_Load_Locally,
        SparseLoadWizard_SelectFilesToLoadPage_Title,
        SparseLoadWizard_SelectFilesToLoadPage_Description,
        SparseLoadWizard_SelectFilesToLoadPage_ErrorSearchingForFiles,
        SparseLoadWizard_SelectFilesToLoadPage_CopyFileAreaPickerDescription,
        SparseLoadWizard_SelectFilesToLoadPage_AdvancedFeatures,
        SparseLoadWizard_SelectRepositoryWorkspacePage_Title,
        SparseLoadWizard_SelectRepositoryWorkspacePage_Description,
        SparseLoadWizard_SearchPathPage_Title,
        SparseLoadWizard_SearchPathPage_Description,
        SparseLoadWizard_SearchPathPage_ApplySearchPath,
        SparseLoadWizard_SearchPathPage_LanguageDefinition,
        SparseLoadWizard_SearchPathPage_BuildDefinition,
        SparseLoadWizard_SearchPathPage_Browse,
        SparseLoadWizard_SearchPathPage_LangdefRequired,
        SparseLoadWizard_SearchPathPage_BuilddefRequired,
        SparseLoadWizard_SearchPathPage_NotLoggedIn,
        SparseLoadWizard_SelectRepositoryWorkspacePage_RWS_Must_Be_Selected,
        SparseLoadWizard_SelectRepositoryWorkspacePage_RWSMissingDeps,
        SparseLoadWizard_SelectRepositoryWorkspacePage_SomeFilesMissing,
        SparseLoadWizard_SelectRepositoryWorkspacePage_AllFilesMissing,
        SparseLoadWizard_SelectRepositoryWorkspacePage_BuildDefinitionDifferent,
        SparseLoadWizard_SelectRepositoryWorkspacePage_FilterButtonText,
        SparseLoadWizard_CopyFileAreaCombo_1,
        SparseLoadWizard_CopyFileAreaCombo_2,
        SparseLoadWizard_NOT_ALLOWED_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_TITLE,
        SparseLoadWizard_NOT_ALLOWED_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_MESSAGE,
		SparseLoadDilemmaHandler_contentDeletedMessage, 
		SparseLoadDilemmaHandler_contentOverlapsMessage,
		SparseLoadDilemmaHandler_cannotLoadContent, 
		SparseLoadDilemmaHandler_collisionsDetectedMessage, 
		SparseLoadDilemmaHandler_confirmOverwrite,
		SparseLoadDilemmaHandler_UnknownVersionableName,
		SparseLoadDilemmaHandler_MultipleSandboxLoadDialogTitle,
		SparseLoadDilemmaHandler_MultipleSandboxLoadDialogMessage,
		SparseLoadDilemmaHandler_MultipleSandboxLoadMultiStatus,
		SparseLoadDilemmaHandler_MultipleSandboxLoadEncountered;
	
	static {
		// This runs once when the class is first loaded, so the first read of any field triggers
		// loading of the whole bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
