/*
 * A single-page Eclipse wizard that collects impact-analysis settings and, on Finish, runs the
 * analysis in a background job and shows the results in the query view. The constructor builds the
 * one page from a file and an initial language definition, and init stores the workbench
 * selection. The inner job reads that selection and the page through the enclosing instance.
 * performFinish copies the page's stream, language definition, build definition and two checkbox
 * states into a new job. That job computes results off the UI thread in runInBackground, then
 * runInUI formats a status line and pushes columns, results and status into the query view.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.query.ui.util.JazzFile;
import com.ibm.team.enterprise.metadata.query.ui.util.PhysicalImpactAnalysisCalculator;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.UIUtils;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class ImpactAnalysisWizard extends Wizard implements IWorkbenchWizard {

  /**
   * The wizard's only page; it is created in the constructor so performFinish and the job can read
   * its widgets and choices.
   */
  private ImpactAnalysisFirstPage fFirstPage;
  protected IStructuredSelection selection;
  /**
   * The most recently scheduled analysis, kept so a later Finish can cancel it before the
   * reference is replaced.
   */
  private ComputeAndShowResultsJob job;

  public ImpactAnalysisWizard(JazzFile jazzFile, ILanguageDefinition initialLangDef) {
    setNeedsProgressMonitor(true);
    fFirstPage = new ImpactAnalysisFirstPage(Messages.ImpactAnalysisWizardPageTitle, jazzFile, initialLangDef);
    fFirstPage.setTitle(Messages.ImpactAnalysisWizardPageTitle);
    fFirstPage.setDescription(Messages.ImpactAnalysisWizardPageDescription);
  }

  @Override
  public void addPages() {
    super.addPages();
    addPage(fFirstPage);
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    setWindowTitle(Messages.ImpactAnalysisWizardTitle);
    // The job later takes only the first element of this selection to decide what to analyse.
    this.selection = selection;
  }

  /*
   * Finish was clicked: cancel any running analysis and schedule a new one
   *
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  public boolean performFinish() {
    // A repeated Finish requests cancellation of the earlier job before this field is overwritten
    // and its reference lost.
    if (job != null)
      job.cancel();
    // The two trailing booleans are the search-path and dependency-analysis checkbox states, in
    // the same order as the job constructor's isSearchPath and isDependencyAnalysis parameters.
    job = new ComputeAndShowResultsJob("", fFirstPage.getSearchStreamUUID(), fFirstPage.getLanguageDefinition(), //$NON-NLS-1$
        fFirstPage.getBuildDefinition(), fFirstPage.getAddSearchPathButton().getSelection(), fFirstPage
            .getDependencyAnalysisButton().getSelection());
    // Marks the job as user-initiated in the Eclipse Jobs API, so its progress is reported to the
    // user.
    job.setUser(true);
    job.schedule();
    // Returning true closes the wizard at once while the scheduled analysis keeps running.
    return true;
  }

  /**
   * Retrieve a valid object to perform the analysis against
   *
   * @param selection
   * @return object to calculate results
   */
  public static Object getValidObjectFromSelection(IStructuredSelection selection) {
    // Only the first selected element is considered. IResource and SelectResult are tested before
    // IAdaptable because IResource itself extends IAdaptable and should be returned as is. The
    // adapter lookup may yield null when no remote resource adapter exists.
    if (selection != null && !selection.isEmpty()) {
      Object context = selection.getFirstElement();

      if (context instanceof IResource) {
        return context;
      }

      if (context instanceof SelectResult) {
        return context;
      }

      if (context instanceof IAdaptable) {
        return ((IAdaptable)context).getAdapter(AbstractAdaptableRemoteResource.class);
      }
    }
    return null;
  }

  private class ComputeAndShowResultsJob extends UIUpdaterJob {
    /**
     * Each flag is a separate bit, and each logical flag is its physical counterpart shifted left
     * by two: 1<<2 is 4 and 2<<2 is 8.
     */
    private static final int PHYS_IMPACT = 0x000001;
    private static final int PHYS_DEPS   = 0x000002;
    private static final int LOG_IMPACT  = 0x000004;
    private static final int LOG_DEPS    = 0x000008;

    private int option;

    private PhysicalImpactAnalysisCalculator calculator = null;
    private List<SelectResult>               results    = null;
    private ILanguageDefinition              langDef;
    private IBuildDefinition                 buildDef;
    private String                           streamUUID;
    private String                           streamName;
    private String                           objectName;

    private ComputeAndShowResultsJob(String name, String streamUUID, ILanguageDefinition langDef, IBuildDefinition buildDef, boolean isSearchPath,
        boolean isDependencyAnalysis) {
      super(name);

      // Dependency analysis picks the dependency flag, otherwise the impact flag.
      option = isDependencyAnalysis ? PHYS_DEPS : PHYS_IMPACT;
      // With the search-path box unchecked the physical flag becomes logical. For example,
      // dependency analysis with no search path gives 2<<2 = 8, which is LOG_DEPS.
      option = isSearchPath ? option : option << 2;

      this.buildDef = buildDef;
      this.langDef = langDef;
      this.streamUUID = streamUUID;
    }

    @Override
    public IStatus runInBackground(IProgressMonitor monitor) {
      // UNKNOWN gives an indeterminate progress bar because the amount of work is not known in
      // advance.
      monitor.beginTask(Messages.ImpactAnalysisWizardPage_Progress, IProgressMonitor.UNKNOWN);

      try {
        // Build the calculator and objectName from the selection
        if (selection != null && !selection.isEmpty()) {
          Object context = selection.getFirstElement();

          // These checks follow the same order as getValidObjectFromSelection.
          if (context instanceof IResource) {
            calculator = new PhysicalImpactAnalysisCalculator((IResource)context, monitor);
            objectName = ((IResource)context).getName();
          } else if (context instanceof SelectResult) {
            calculator = new PhysicalImpactAnalysisCalculator((SelectResult)context, monitor);
            // The logicalName binding is preferred, and fileName is used when it is null or empty.
            objectName = ViewUtil.getBindingValue((SelectResult)context, "logicalName"); //$NON-NLS-1$
            if (objectName == null || objectName.isEmpty())
              objectName = ViewUtil.getBindingValue((SelectResult)context, "fileName"); //$NON-NLS-1$
          } else if (context instanceof IAdaptable) {
            AbstractAdaptableRemoteResource aarr = ((IAdaptable)context)
                .getAdapter(AbstractAdaptableRemoteResource.class);
            // The remote resource is first wrapped as a JazzFile; this calculator constructor
            // takes no monitor.
            calculator = new PhysicalImpactAnalysisCalculator(JazzFile.createJazzFile(aarr, monitor));
            objectName = aarr.getLocation().getName();
          }
        }

        // The stream name is used only in the status line; it is found by UUID among all streams
        // of the page's repository.
        streamName = SCMUtil.getStreamName(
            SCMUtil.getAllStreams(ImpactAnalysisWizard.this.fFirstPage.getTeamRepository()), streamUUID);

        // The physical cases work from the language and build definitions, and the logical cases
        // work from the stream UUID. The constructor only produces these four values.
        switch (option) {
        case PHYS_DEPS:
          results = calculator.calculatePhysicalDependencies(langDef, buildDef, monitor);
          break;
        case PHYS_IMPACT:
          results = calculator.calculatePhysicalImpacts(langDef, buildDef, monitor);
          break;
        case LOG_DEPS:
          results = calculator.calculateLogicalDependencies(streamUUID, monitor);
          break;
        case LOG_IMPACT:
          results = calculator.calculateLogicalImpacts(streamUUID, monitor);
          break;
        default:
          break;
        }
      } catch (TeamRepositoryException ex) {
        // A repository failure is both logged and shown to the user, and the job returns the
        // cancel status instead of calling super.runInBackground.
        Activator.log(com.ibm.team.enterprise.metadata.query.ui.action.Messages.ImpactAnalysis_General_Error, ex);
        UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.action.Messages.ImpactAnalysis_General_Error, ex.getLocalizedMessage(), null);
        return Status.CANCEL_STATUS;
      } finally {
        // This runs on both the success and the failure path, so the task is always closed.
        monitor.done();
      }

      return super.runInBackground(monitor);
    }

    @Override
    public IStatus runInUI(IProgressMonitor monitor) {
      String statusMessage = "";
      // For NLS.bind, {0} is the number of results and {1} is the analysed object's name.
      Object[] inserts = { Integer.valueOf(results.size()), objectName };

      switch (option) {
      case PHYS_DEPS:
        statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_PhysicalDependencySearchResults, inserts);
        break;
      case PHYS_IMPACT:
        statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_PhysicalChangeImpactSearchResults, inserts);
        break;
      case LOG_DEPS:
        statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_LogicalDependencySearchResults, inserts);
        break;
      case LOG_IMPACT:
        statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_LogicalChangeImpactSearchResults, inserts);
        break;
      }

      // The stream label and name are appended in square brackets after the chosen result message.
      statusMessage += " [" + com.ibm.team.enterprise.metadata.query.ui.part.Messages.ScopePart_STREAM_RADIO_LABEL + " " + streamName + "]";

      QueryView view = ViewUtil.openQueryView();
      // Columns are set before the input so the rows are shown with the impact-analysis columns.
      view.setColumns(ImpactAnalysisUtils.getViewerColumns());
      view.setInput(results);
      view.setStatus(statusMessage);
      view.refresh();

      return super.runInUI(monitor);
    }
  }
}
