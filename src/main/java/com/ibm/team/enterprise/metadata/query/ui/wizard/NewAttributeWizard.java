/*
 * Runs the three pages in order to create a custom attribute, or to edit one when an existing
 * attribute is given. In edit mode, addPages copies the attribute's fields into the pages as
 * starting values. performFinish builds a new Attribute from all three pages and saves it through
 * the repository's metadata query client on a forked, cancelable progress thread.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeContentProvider;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public class NewAttributeWizard extends Wizard {

	private NewAttributeFirstPage page1;

	private NewAttributeSecondPage page2;

	private NewAttributeThirdPage page3;

	private AttributeContentProvider attributeContentProvider;

	/**
	 * The attribute being edited, or null in create mode; this chooses the title, the starting
	 * values and whether finish saves or modifies.
	 */
	private IAttribute attribute;

	public NewAttributeWizard(AttributeContentProvider acp) {
		this(null, acp);
	}

	public NewAttributeWizard(IAttribute attribute, AttributeContentProvider acp) {
		if (attribute == null)
			setWindowTitle(Messages.NewAttributeWizard_NewTitle);
		else
			setWindowTitle(Messages.NewAttributeWizard_EditTitle);

		this.attribute = attribute;
		this.attributeContentProvider = acp;
		setNeedsProgressMonitor(true);
	}

	/**
	 * The setters run after the pages are added but before their controls exist, so the pages
	 * still pick up the starting values when the container builds them.
	 */
	public void addPages() {
		super.addPages();
		page1 = new NewAttributeFirstPage();
		this.addPage(page1);
		page2 = new NewAttributeSecondPage();
		this.addPage(page2);
		page3 = new NewAttributeThirdPage();
		this.addPage(page3);
		// for edit
		if (attribute != null) {
			page1.setInitialName(attribute.getDisplayName());
			page1.setInitialNamespace(attribute.getNamespace());
			page1.setInitialType(attribute.getType());
			page1.setDescription(Messages.NewAttributeFirstPage_EditDescription);
			page2.setInitialOperator(attribute.getOperators());
			page3.setInitialAvailableValue(attribute.getPredefinedValues());
			// The stored value is cast to String, matching the text field on page three.
			page3.setInitialInitialValue((String) attribute.getValue());
		}
	}

	public boolean performFinish() {
		try {
			final IAttribute newAttribute = new Attribute(
					null, 
					page1.getNamespace(), 
					page1.getName(), 
					page3.getInitialValue(), 
					page1.getType(), 
					page3.getAvailableValues(), 
					page2.getCheckedOperators(), 
					attributeContentProvider.getTeamRepository().getRepositoryURI());

			// Forked and cancelable; the page fields are read before this call because the
			// runnable runs off the UI thread.
			this.getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						IMetadataQueryClient client = (IMetadataQueryClient) attributeContentProvider.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
						if (attribute == null)
							client.saveCustomAttribute(newAttribute, true, monitor);
						else
							client.modifyCustomAttribute(newAttribute, attribute.getAttributeId().getUuidValue(), monitor);
					} catch (TeamRepositoryException e) {
						// Wrapping is needed because run may only throw InvocationTargetException
						// or InterruptedException; the catch below unwraps it for the error
						// message.
						throw new InvocationTargetException(e);
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			// The attribute was not saved: the wizard stays open, showing why when the repository
			// refused it.
			if (e instanceof InvocationTargetException) {
				((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e.getCause().getLocalizedMessage());
			}
			return false;
		}
		return true;
	}

	public AttributeContentProvider getAttributeContentProvider() {
		return this.attributeContentProvider;
	}

}
