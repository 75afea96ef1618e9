/*
 * Builds a description, a read-only combo of known file areas (sandboxes) and a Create button, and
 * binds the combo's selection to a load input's sandboxPath property. The constructor creates the
 * widgets and an empty backing list. A connect method then fills the list with the input's known
 * sandboxes of one storage type, sets up a two-way binding through sandbox/location converters,
 * and returns the binding's validation status. Create asks for a directory, resolves it to a
 * sandbox inside a progress dialog, and adds and selects it on the display thread unless a
 * workspace member has the same name.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.ui.util.JFaceObservables;
import com.ibm.team.enterprise.metadata.query.ui.util.LocationToSandboxConverter;
import com.ibm.team.enterprise.metadata.query.ui.util.SWTUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.SandboxBaseLabelProvider;
import com.ibm.team.enterprise.metadata.query.ui.util.SandboxToLocationConverter;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadOperationInput;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CopyFileAreaCombo {
	/**
	 * Observes the combo's single selection; it is the target side of the binding made in the
	 * connect methods and is also set directly after Create.
	 */
	private IObservableValue copyFileAreaValue;
	/**
	 * Holds the ISandbox elements shown in the combo; the ObservableListContentProvider updates
	 * the combo whenever this list changes.
	 */
	private WritableList knownCopyFileAreasValue;

	public CopyFileAreaCombo(final Composite composite,
			WidgetFactoryContext context,
			String description) {

		WidgetToolkit toolkit = context.getToolkit();
		/** Description label */
		Label descriptionLabel = toolkit.createLabel(composite,
				description, SWT.WRAP);
		// Spans three columns so the description sits in its own row above the label, combo and
		// button.
		GridDataFactory.defaultsFor(descriptionLabel).grab(true, false)
				.align(SWT.FILL, SWT.FILL).span(3, 1).applyTo(descriptionLabel);

		/** Copy file area "label" */
		Label label = toolkit.createLabel(composite, Messages.SparseLoadWizard_CopyFileAreaCombo_1);
		GridDataFactory.defaultsFor(label).grab(false, false)
				.align(SWT.FILL, GridData.CENTER).applyTo(label);

		/** Copy file area combo box */
		Combo cfaCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN); 
		GridDataFactory.defaultsFor(cfaCombo).grab(true, false).align(SWT.FILL,
				GridData.CENTER).applyTo(cfaCombo);

		ComboViewer comboViewer = new ComboViewer(cfaCombo);
		comboViewer.setContentProvider(new ObservableListContentProvider());
		// Labels are computed relative to the workspace root location.
		comboViewer.setLabelProvider(new SandboxBaseLabelProvider(
				new PathLocation(ResourcesPlugin.getWorkspace().getRoot()
						.getLocation())));
		// Declared with ISandbox as its element type; it stays empty until a connect method or
		// Create adds to it.
		knownCopyFileAreasValue = new WritableList(new ArrayList(),
				ISandbox.class);
		comboViewer.setInput(knownCopyFileAreasValue);
		copyFileAreaValue = ViewersObservables
				.observeSingleSelection(comboViewer);

		/** Copy file area "Create" button to create new file areas */
		Button createButton = toolkit.createButton(composite,
				Messages.SparseLoadWizard_CopyFileAreaCombo_2,
				SWT.PUSH);
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final Shell shell = composite.getShell();
				// Opens a directory chooser; a null result means the user cancelled, and nothing
				// further happens.
				final ILocation location = createSandboxLocation(shell);
				if (location != null) {
					// The sandbox lookup runs in a forked, cancelable progress dialog, away from
					// the UI thread.
					run(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							final ISandbox sb = SharingManager.getInstance()
									.getSandbox(location, false);
							// Looks for a workspace member whose name equals the sandbox root's
							// name; a match leads to the informational dialog below instead of
							// adding the sandbox.
							final IResource resource = ResourcesPlugin
									.getWorkspace().getRoot()
									.findMember(sb.getRoot().getName());
							// The shell may have been closed while the lookup ran; in that case
							// the result is dropped.
							if (!shell.isDisposed()) {
								// The list, the selection observable and the message dialog are
								// touched only inside this Runnable, which is handed to the
								// shell's display.
								SWTUtil.greedyExec(shell.getDisplay(), shell,
										new Runnable() {
											public void run() {
												if (resource == null) {
													knownCopyFileAreasValue
															.add(sb);
													// Selecting the new area also pushes it through
													// SandboxToLocationConverter into the input's
													// sandboxPath once a connect method has bound the
													// two.
													copyFileAreaValue
															.setValue(sb);
												} else {
													MessageDialog.openInformation(
																	shell,
																	Messages.SparseLoadWizard_NOT_ALLOWED_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_TITLE,
																	Messages.SparseLoadWizard_NOT_ALLOWED_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_MESSAGE);
												}
											}
										});
							}
						}
					}, composite.getShell());
				}
			}
		});
		createButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
	}
	
	/**
	 * Connects the data required by the wizard page to the input object contained in the Wizard
	 * 
	 * @param input
	 * @param ctx
	 */
	public IObservableValue connectLoadInput(SparseInput input,
			DataBindingContext ctx) {
		// Keeps only sandboxes that filterSandbox does not exclude; they are appended to the list,
		// so calling a connect method again adds them again.
		List<ISandbox> knownSandboxesOfType = new ArrayList<ISandbox>();
		for (ISandbox sandbox : input.getKnownSandboxes()) {
			if (!filterSandbox(sandbox)) {
				knownSandboxesOfType.add(sandbox);
			}
		}
		knownCopyFileAreasValue.addAll(knownSandboxesOfType);

		// Observes the input's sandboxPath, using the given string as the property-change name
		// that signals updates.
		IObservableValue modelValue = JFaceObservables.observeProperty(
				input,
				"sandboxPath",
				"com.ibm.team.filesystem.ide.ui.SandboxPathProperty");
		UpdateValueStrategy targetToModelUpdateStrategy = new UpdateValueStrategy();
		targetToModelUpdateStrategy
				.setConverter(new SandboxToLocationConverter());
		UpdateValueStrategy modelToTargetUpdateStrategy = new UpdateValueStrategy();
		modelToTargetUpdateStrategy
				.setConverter(new LocationToSandboxConverter());

		// The target-to-model converter turns the selected ISandbox into a location for the input,
		// and the model-to-target converter turns the input's location back, so the combo shows
		// the current path.
		Binding binding = ctx.bindValue(copyFileAreaValue, modelValue,
				targetToModelUpdateStrategy, modelToTargetUpdateStrategy);
		// The returned observable carries the binding's validation result, for the caller to
		// watch.
		IObservableValue validationStatus = binding.getValidationStatus();
		return validationStatus;
	}

	/**
	 * Connects the data required by the wizard page to the input object contained in the Wizard
	 * 
	 * @param input
	 * @param ctx
	 */
	public IObservableValue connectLoadInput_EX(LoadOperationInput input,
			DataBindingContext ctx) {
		// Same filtering and binding as connectLoadInput but for a LoadOperationInput; both
		// methods fill the same list and bind the same selection observable.
		List<ISandbox> knownSandboxesOfType = new ArrayList<ISandbox>();
		for (ISandbox sandbox : input.getKnownSandboxes()) {
			if (!filterSandbox(sandbox)) {
				knownSandboxesOfType.add(sandbox);
			}
		}
		knownCopyFileAreasValue.addAll(knownSandboxesOfType);

		IObservableValue modelValue = JFaceObservables.observeProperty(
				input,
				"sandboxPath",
				"com.ibm.team.filesystem.ide.ui.SandboxPathProperty");
		UpdateValueStrategy targetToModelUpdateStrategy = new UpdateValueStrategy();
		targetToModelUpdateStrategy
				.setConverter(new SandboxToLocationConverter());
		UpdateValueStrategy modelToTargetUpdateStrategy = new UpdateValueStrategy();
		modelToTargetUpdateStrategy
				.setConverter(new LocationToSandboxConverter());

		Binding binding = ctx.bindValue(copyFileAreaValue, modelValue,
				targetToModelUpdateStrategy, modelToTargetUpdateStrategy);
		IObservableValue validationStatus = binding.getValidationStatus();
		return validationStatus;
	}

	/**
	 * Returns true to exclude a sandbox, so only sandboxes whose root storage id equals this
	 * literal are offered.
	 */
	protected boolean filterSandbox(ISandbox sandbox) {
		return !"com.ibm.team.filesystem.hfs".equals(sandbox.getRoot()
				.getStorageId());
	}

	protected ILocation createSandboxLocation(Shell parent) {
		DirectoryDialog dialog = new DirectoryDialog(parent);
		// The chooser starts at the workspace root location.
		dialog.setFilterPath(new PathLocation(ResourcesPlugin.getWorkspace()
				.getRoot().getLocation()).toOSString());
		String pathString = dialog.open();
		if (pathString != null) {
			// The OS-specific string from the dialog becomes an IPath before it is wrapped as a
			// location.
			IPath path = Path.fromOSString(pathString);
			return new PathLocation(path);
		}
		return null;
	}

	/**
	 * Returns true only when the work finishes without an exception or a cancellation.
	 */
	private boolean run(IRunnableWithProgress work, Shell parent) {
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent);
			// The first true forks the work off the UI thread, and the second allows cancellation.
			dialog.run(true, true, work);
			return true;
		} catch (InvocationTargetException e) {
			// A CoreException from the work is logged and its own status is shown; any other cause
			// is wrapped into a new status and shown without being logged.
			Throwable t = e.getCause();
			if (t instanceof CoreException) {
				CoreException ce = (CoreException) t;
				StatusUtil.log(this, ce);
				ErrorDialog.openError(parent, null, null, ce.getStatus());
			} else {
				ErrorDialog.openError(parent, null, null, StatusUtil.newStatus(
						this, t));
			}
		} catch (InterruptedException e) {
			// ignore, cancellation has already been processed
		}
		return false;
	}
}
