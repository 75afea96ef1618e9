/*
 * Shows a project area's components as a flat, checkable list for a query condition, and keeps the
 * checked component UUIDs in the shared selected-values list. ComponentInputProvider loads the
 * components and a map from each component to its owner. setPAOwners loads the owner UUIDs of the
 * input's project area. Two viewer filters then hide components that are not owned by that project
 * area or are not in the query's stream scope, and both uncheck what they hide, so refreshing the
 * viewer also prunes the selection. isFilter repeats the same tests without side effects. Index 1
 * of the selected values holds the current project area flag as "true" or "false", and stream
 * scope changes arrive through queryChanged.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.IMetadataQueryChangeListener;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ComponentTreeViewerControl extends TreeViewConditionControl implements IMetadataQueryChangeListener
{
	/**
	 * Supplies a flat list: no element has children or a parent, so the tree shows a single level.
	 */
	private class ComponentContentProvider implements ITreeContentProvider
	{
		private Object[] fComponents;

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// Caches only array inputs; list values are read from a ConditionControlInput in
			// getElements instead.
			if ((oldInput != newInput) && (newInput instanceof Object[]))
			{
				fComponents = (Object[]) newInput;
			}
		}

		public Object[] getChildren(Object parentElement)
		{
			return new Object[0];
		}

		public Object getParent(Object element)
		{
			return null;
		}

		public boolean hasChildren(Object element)
		{
			Object[] children = getChildren(element);

			if ((children != null) && (children.length > 0)) { return true; }

			return false;
		}

		public Object[] getElements(Object inputElement)
		{
			Object[] result = null;

			// A ConditionControlInput whose value is not a List yields null here rather than an
			// empty array.
			if (inputElement instanceof ConditionControlInput)
			{
				Object value = ((ConditionControlInput) inputElement).getValue();

				if (value instanceof List<?>)
				{
					result = ((List<?>) value).toArray();
				}
			}
			else if (fComponents != null)
			{
				result = fComponents;
			}
			else
			{
				result = new Object[0];
			}

			return result;
		}

		public void dispose() {}

	}

	/**
	 * Loads the project area's components and records which owner each one has, for use by the
	 * filters.
	 */
	private class ComponentInputProvider implements IInputProvider
	{
		private Map<String, String> compOwnerMap = null;

		@Override
		public Object createInput(IProjectAreaHandle projectAreaHandle, Object values, IProgressMonitor monitor)
				throws TeamRepositoryException
		{
			List<IComponent> components = SCMUtil.getComponentsByProjectArea(projectAreaHandle, false);
			// The owner map is set only when at least one component is found; otherwise it keeps
			// its earlier value, which is null on first use.
			if (components != null && components.size() > 0)
			{
				List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
				for (IComponent component : components)
				{
					componentHandles.add(component);
				}

				// Keys are component UUIDs and values are owner UUIDs, as read by both filters and
				// by isFilter.
				this.compOwnerMap = SCMUtil.getComponentOwnerMap(projectAreaHandle, componentHandles);

				return components;
			}
			return components;
		}

		public Map<String, String> getCompOwnerMap()
		{
			return compOwnerMap;
		}

	}

	private class ComponentLabelProvider extends LabelProvider
	{
		public String getText(Object element)
		{
			String result = null;

			if (element instanceof IComponent)
			{
				result = ((IComponent) element).getName();
			}

			return result;
		}
	}

	/**
	 * Hides components whose owner is not the current project area while the current project area
	 * button is checked.
	 */
	private class ComponentProjectAreaFilter extends ViewerFilter
	{
		private boolean fShowCurrentPA = true;

		public void showCurrentPA(boolean show)
		{
			this.fShowCurrentPA = show;
		}

		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// With the button off every element passes; with it on, an element that is not an
			// IComponent is hidden.
			boolean result = !this.fShowCurrentPA;

			if (!result && (element instanceof IComponent))
			{
				IComponent comEle = (IComponent) element;
				String comUUId = comEle.getItemId().getUuidValue();

				Map<String, String> comOwnerMap = fComInputProvider.getCompOwnerMap();
				if (comOwnerMap != null)
				{
					String ownerUUID = comOwnerMap.get(comUUId);
					// An owner passes when its UUID is a key of the map that setPAOwners loaded
					// for the input's project area.
					if (fComOwnerNameMap != null && fComOwnerNameMap.containsKey(ownerUUID))
					{
						// component's owner is current project area
						result = true;

						// A shown component takes the check-all button's state, so switching the
						// button off and on again can recheck components.
						checkChecked(element);
					}
					else
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}

				// A hidden component is also removed from the selected values, so the query never
				// keeps a value the user cannot see.
				if (!result)
				{
					updateAttribute(element, false);

					notifySelectionChanged(fTreeViewer.getSelection());
				}
			}

			return result;
		}

		public boolean isShowCurrentPA()
		{
			return this.fShowCurrentPA;
		}
	}

	/**
	 * Hides components outside the selected stream's component UUIDs; when all streams are in
	 * scope, or the UUID list is empty, nothing is hidden.
	 */
	private class ComponentStreamFilter extends ViewerFilter
	{
		private boolean fAllStream = true;
		private List<String> fComponentUUIDs = null;

		public void setAllStream(boolean allStreams)
		{
			this.fAllStream = allStreams;
		}

		/**
		 * Created lazily so that callers can clear and refill it without a null check.
		 */
		public List<String> getComponentUUIDs()
		{
			if (null == this.fComponentUUIDs)
			{
				this.fComponentUUIDs = new ArrayList<String>();
			}

			return this.fComponentUUIDs;
		}

		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			boolean result = this.fAllStream;

			if (!result && (element instanceof IComponent))
			{
				IComponent comEle = (IComponent) element;
				String comUUId = comEle.getItemId().getUuidValue();

				List<String> componentUUIDs = this.getComponentUUIDs();
				// For example, with UUIDs [a, b] a component c is hidden and unchecked, while with
				// an empty list c stays visible.
				if (!componentUUIDs.isEmpty() && !componentUUIDs.contains(comUUId))
				{
					result = false;

					updateAttribute(element, false);

					notifySelectionChanged(fTreeViewer.getSelection());
				}
				else
				{
					result = true;
				}
			}

			return result;
		}
	}

	private Button fCurrentProjectAreaBtn = null;

	private static int WIDTH_HINT_INCHARS = 65;

	private static int HEIGHT_HINT_INLINES = 7;

	/**
	 * Owner UUIDs of the input's project area are the keys; setPAOwners leaves this non-null.
	 */
	private Map<String, String> fComOwnerNameMap = null;

	private ComponentProjectAreaFilter fComPAFilter = null;

	private ComponentStreamFilter fComStreamFilter = null;

	/**
	 * Kept as a field so that both filters and isFilter can read its owner map.
	 */
	private ComponentInputProvider fComInputProvider = null;

	/**
	 * Sets the checked state of the component to match the check all button.
	 * 
	 * @param element <code>Object</code> The component being checked
	 */
	private void checkChecked(Object element)
	{
		// Guards against the check-all button or the tree being missing or disposed, since SWT
		// throws on calls to a disposed widget.
		if ((element != null) && (this.fCheckAllButton != null) && (!this.fCheckAllButton.isDisposed())
				&& (this.fTreeViewer != null) && (!this.fTreeViewer.getTree().isDisposed()))
		{
			this.fTreeViewer.setSubtreeChecked(element, this.fCheckAllButton.getSelection());
		}
	}

	/**
	 * update the checked attribute of the selected component
	 * 
	 * @param selectObject <code>Object</code> the selecting object
	 */
	protected void updateAttribute(Object selectObject, boolean isChecked)
	{
		// Does nothing until the selected values, the expression and the statement are all set.
		if ((selectObject instanceof IComponent) && (this.fSelectedValues != null) && (fExpression != null)
				&& (fStatement != null))
		{
			String comUUID = ((IComponent) selectObject).getItemId().getUuidValue();
			boolean isChanged = false;

			// The contains checks keep UUIDs unique and let an unchanged state skip the change
			// event.
			if (isChecked)
			{
				if (!this.fSelectedValues.contains(comUUID))
				{
					this.fSelectedValues.add(comUUID);
					isChanged = true;
				}
			}
			else
			{
				if (this.fSelectedValues.contains(comUUID))
				{
					this.fSelectedValues.remove(comUUID);
					isChanged = true;
				}
			}

			if (isChanged)
			{
				// Fires only when the list really changed, telling the statement that the
				// condition value is different.
				fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED,
						MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
			}
		}
	}

	protected void addOtherPropertiesDisplayValues(List<String> result)
	{
		// Adds the current project area button's label to the display values only while that
		// button is checked.
		if ((result != null) && (this.fCurrentProjectAreaBtn != null) && !this.fCurrentProjectAreaBtn.isDisposed())
		{
			if (this.fCurrentProjectAreaBtn.getSelection())
			{
				result.add(Messages.COMPONENT_TREEVIEW_CONTROLE_CURRENT_PA_BUTTON);
			}
		}
	}

	/**
	 * always the component UUID
	 */
	protected String getRealCheckedElementValue(Object checkedElement)
	{
		String result = null;

		if (checkedElement instanceof IComponent)
		{
			result = ((IComponent) checkedElement).getItemId().getUuidValue();
		}

		return result;
	}

	/**
	 * Restores the checks for components that are already selected, then applies the stream scope
	 * and the check-all button state.
	 */
	protected void inputChanged(Object input)
	{
		Assert.isLegal((input != null) && (input instanceof List<?>));

		super.inputChanged(input);

		if (this.fSelectedValues != null)
		{
			@SuppressWarnings("unchecked")
			List<IComponent> elements = (List<IComponent>) input;

			if (elements != null)
			{
				for (IComponent element : elements)
				{
					String comUUId = element.getItemId().getUuidValue();
					// For example, if the selected values loaded from a saved query contain a
					// component's UUID, that component is checked again when the list loads.
					if (this.fSelectedValues.contains(comUUId))
					{
						this.fTreeViewer.setSubtreeChecked(element, true);
					}
				}
			}
		}

		// Runs after the checks are restored, so the stream filter can uncheck any restored
		// component that falls outside the scope.
		checkStreamScope();

		firstHandleCheckAllButtonStatus();
	}

	@Override
	protected void handleOtherPropertiesStatus()
	{
		if ((fSelectedValues != null) && fSelectedValues.size() >= 2)
		{
			// Index 1 holds the saved current project area flag; Boolean.valueOf reads anything
			// other than "true" (in any case) as false.
			boolean isCurrentPA = Boolean.valueOf(fSelectedValues.get(1));
			if (!isCurrentPA && (this.fCurrentProjectAreaBtn != null) && !this.fCurrentProjectAreaBtn.isDisposed())
			{
				this.fCurrentProjectAreaBtn.setSelection(false);

				// Passing false applies the filter without rewriting index 1 or firing an
				// expression change, because the value came from the saved query.
				handleCurrentProjectAreaStatus(false);
			}
		}
	}

	@Override
	protected boolean isFilter(Object inputObj)
	{
		boolean result = false;

		// Reports whether the two filters would hide the element, using the same tests but without
		// unchecking anything.
		if ((inputObj != null) && (inputObj instanceof IComponent))
		{
			IComponent comEle = (IComponent) inputObj;
			String comUUId = comEle.getItemId().getUuidValue();

			// When the current project area test hides the element, the stream test is skipped;
			// otherwise the stream test decides the result.
			if (this.fComPAFilter != null && this.fComPAFilter.isShowCurrentPA())
			{
				Map<String, String> comOwnerMap = fComInputProvider.getCompOwnerMap();
				// Without an owner map, the element counts as not filtered in this step.
				if (comOwnerMap != null)
				{
					String ownerUUID = comOwnerMap.get(comUUId);
					if (fComOwnerNameMap != null && fComOwnerNameMap.containsKey(ownerUUID))
					{
						// component's owner is current project area
						result = false;
					}
					else
					{
						result = true;
					}
				}
				else
				{
					result = false;
				}
			}

			if (!result && (this.fComStreamFilter != null) && !this.fComStreamFilter.fAllStream)
			{
				List<String> componentUUIDs = this.fComStreamFilter.getComponentUUIDs();
				if (!componentUUIDs.isEmpty() && !componentUUIDs.contains(comUUId))
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Creates the control with its component content, input and label providers.
	 */
	public ComponentTreeViewerControl()
	{
		// set the providers
		setContentProvider(new ComponentContentProvider());
		// The input provider is also kept in a field because the filters read its owner map.
		this.fComInputProvider = new ComponentInputProvider();
		setInputProvider(this.fComInputProvider);
		setLabelProvider(new ComponentLabelProvider());

		// default setting
		setWidthHintInChars(WIDTH_HINT_INCHARS);
		setHeightHintInLines(HEIGHT_HINT_INLINES);
		fCheckNum = 2;
	}

	public void setInput(ConditionControlInput input)
	{
		// Loads the owner UUIDs and sets up the selected values after the base input is set, and
		// registers for stream scope changes only when a statement exists.
		super.setInput(input);

		setPAOwners();

		initSelectedValues();

		if (fStatement != null)
		{
			fStatement.addListener(this);
		}
	}

	private void setPAOwners()
	{
		try
		{
			// On a repository error the error is logged and the previous map is kept, or an empty
			// map is used if there was none.
			fComOwnerNameMap = SCMUtil.getComponentOwnerUUIDAndNameMap(getInput().getProjectArea());
		}
		catch (TeamRepositoryException e)
		{
			Activator.getDefault().logError(e.getLocalizedMessage(), e);
		}
		if (fComOwnerNameMap == null) fComOwnerNameMap = new HashMap<String, String>();
	}

	/**
	 * Creates the tree viewer and installs the project area and stream filters.
	 */
	public void createContent(Composite parent)
	{
		super.createContent(parent);

		this.fComPAFilter = new ComponentProjectAreaFilter();
		this.fComStreamFilter = new ComponentStreamFilter();
		// JFace shows an element only when every filter selects it, so a component must pass both
		// tests to be shown.
		this.fTreeViewer.setFilters(new ViewerFilter[] { this.fComPAFilter, this.fComStreamFilter });
	}

	/**
	 * add check buttons
	 */
	protected void addOtherCheckButtons()
	{
		// The site's toolkit must be a QueryEditorToolkit, or this cast throws ClassCastException.
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();

		// add current project area button
		this.fCurrentProjectAreaBtn = toolkit.createButton(this.fCheckComposite,
				Messages.COMPONENT_TREEVIEW_CONTROLE_CURRENT_PA_BUTTON, SWT.CHECK);
		this.fCurrentProjectAreaBtn.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// A default selection is handled the same way as a normal click.
				this.widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				// true marks a user click, so the new state is written to index 1 and the
				// statement is notified.
				handleCurrentProjectAreaStatus(true);
			}
		});
		// Starts checked, which matches the filter's default and the "true" that
		// addOtherProperties inserts.
		this.fCurrentProjectAreaBtn.setSelection(true);
	}

	/**
	 * Handle when current project area button status changed
	 * 
	 * @param isSelectionAction <code>boolean</code> identify the new value is from selection action of current project area button
	 */
	private void handleCurrentProjectAreaStatus(boolean isSelectionAction)
	{
		// Refreshes through the filter first, so components it now hides are unchecked before the
		// selection change is sent.
		fComPAFilter.showCurrentPA(this.fCurrentProjectAreaBtn.getSelection());

		refreshComponentView();

		if (fSelectedValues == null)
			initSelectedValues();

		if (isSelectionAction && (fSelectedValues != null) && (fStatement != null) && (fExpression != null))
		{
			// Replaces index 1 in place; the list needs at least two entries, and
			// addOtherProperties provides the one at index 1.
			fSelectedValues.remove(1);
			fSelectedValues.add(1, Boolean.toString(this.fCurrentProjectAreaBtn.getSelection()));

			fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED,
					MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
		}

		notifySelectionChanged(this.fTreeViewer.getSelection());

		handleCheckedAllButtonStatus(null, false);
	}

	/**
	 * get other properties from the fSelectedValues
	 * 
	 * @return List<String> other properties
	 */
	protected List<String> getOtherProperties(List<String> value)
	{
		// Returns a one-element list holding the current project area flag, or null when the list
		// has fewer than two entries.
		if (value != null && value.size() >= 2)
		{
			List<String> result = new ArrayList<String>();

			result.add(value.get(1));

			// return the second item
			return result;
		}

		return null;
	}

	/**
	 * add other properties for fSelectedValues
	 */
	protected void addOtherProperties(List<String> value)
	{
		// List.add at index 1 needs at least one entry to exist already, or it throws
		// IndexOutOfBoundsException; later entries shift up by one.
		if (value != null)
		{
			// default add is_current_project_area
			value.add(1, "true");
		}
	}

	private void refreshComponentView()
	{
		// refresh reruns both filters, which uncheck hidden components, before the check-all state
		// is recomputed and all items are expanded.
		this.fTreeViewer.refresh();

		handleCheckedAll(false);

		this.fTreeViewer.expandAll();
	}

	protected String getCheckedElementDisplay(Object checkedElement)
	{
		String result = null;

		if (checkedElement instanceof IComponent)
		{
			result = ((IComponent) checkedElement).getName();
		}

		return result;
	}

	/**
	 * Call back event of scope changed event
	 */
	public void queryChanged(MetadataQueryChangeEvent event)
	{
		// Only stream scope changes matter here; the work is queued with asyncExec on the current
		// display, so it runs later on the UI thread.
		if (event.getType() == MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED)
		{
			Display.getCurrent().asyncExec(new Runnable() {
				public void run()
				{
					checkStreamScope();

					handleCheckedAllButtonStatus(null, false);
				}
			});
		}
	}

	/**
	 * Copies the statement's stream scope into the stream filter and refreshes the viewer; if
	 * reading the scope fails, the error is logged and the filter stays as it was.
	 */
	private void checkStreamScope()
	{
		StreamScope streamScope = null;

		try
		{
			if (null == fStatement)
				initSelectedValues();

			streamScope = fStatement.getStreamScope();
		}
		catch (Exception e)
		{
			Activator.getDefault().logError("", e);
		}

		if (streamScope != null && this.fComStreamFilter != null)
		{
			this.fComStreamFilter.setAllStream(streamScope.isAllStreams());
			// The UUID list is replaced only for a specific stream; in all-streams mode the old
			// list stays but is ignored, because fAllStream is true.
			if (!streamScope.isAllStreams() && (streamScope.getStreamUUID() != null))
			{
				this.fComStreamFilter.getComponentUUIDs().clear();
				this.fComStreamFilter.getComponentUUIDs().addAll(streamScope.getComponentUUIDs());
			}

			// Skips the refresh when the tree is missing or disposed.
			if (this.fTreeViewer != null && !this.fTreeViewer.getTree().isDisposed())
			{
				refreshComponentView();
			}
		}
	}

}
