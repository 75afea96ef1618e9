/*
 * Builds the wizard's first page, where the user enters an attribute's name, namespace and type,
 * and checks them after every edit. The owning wizard may push starting values through the three
 * setters before createControl runs. createControl builds the fields from those values, from the
 * wizard's namespace list and from the attribute type enum. Each field's modify listener calls
 * checkPageComplete, which runs validate and sets the error message and completion flag. The
 * getters read the live widgets, so they work only after createControl.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeNamespace;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Page one of the attribute wizard; its getters are read by the wizard when it finishes.
 */
public class NewAttributeFirstPage extends WizardPage {

	private Text nameField;

	private Combo namespaceField;

	private Combo typeField;

	/**
	 * Starting values for the fields; they stay null unless a setter gets a non-null value, and
	 * they only take effect if set before createControl.
	 */
	private String initialName;

	private String initialNamespace;

	private IAttribute.AttributeType initialType;

	public NewAttributeFirstPage() {
		super("NewAttributeFirstPage"); //$NON-NLS-1$
		setTitle(Messages.NewAttributeFirstPage_Title);
		setDescription(Messages.NewAttributeFirstPage_NewDescription);
	}

	/**
	 * The cast in the namespace section means this page works only inside a NewAttributeWizard.
	 */
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(c);
		Label label = new Label(c, SWT.LEFT);
		label.setText(Messages.NewAttributeFirstPage_NameLabel);
		nameField = new Text(c, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameField);
		if (initialName != null)
			nameField.setText(initialName);
		nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});

		label = new Label(c, SWT.LEFT);
		label.setText(Messages.NewAttributeFirstPage_NamespaceLabel);
		// Not read-only, so the user can pick an existing namespace or type a new one, and
		// getNamespace returns whatever text is there.
		namespaceField = new Combo(c, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(namespaceField);
		AttributeContentProvider acp = ((NewAttributeWizard) getWizard()).getAttributeContentProvider();
		List<AttributeNamespace> namespaces = acp.getNamespaces();
		for (AttributeNamespace namespace : namespaces)
			namespaceField.add(namespace.getNamespace());
		if (initialNamespace != null)
			namespaceField.setText(initialNamespace);
		namespaceField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});

		label = new Label(c, SWT.LEFT);
		label.setText(Messages.NewAttributeFirstPage_TypeLabel);
		typeField = new Combo(c, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(typeField);
		IAttribute.AttributeType[] types = IAttribute.AttributeType.values();
		for (int i = 0; i < types.length; i++) {
			IAttribute.AttributeType type = types[i];
			// COMPLEX is never offered, and each label is stored as a data key so getType can map
			// the shown text back to its enum value.
			if (type != IAttribute.AttributeType.COMPLEX) {
				String typeLabel = Attribute.getTypeLabel(type);
				typeField.add(typeLabel);
				typeField.setData(typeLabel, type);
			}
		}
		// Matching is by label, so an initial type without an entry, such as COMPLEX, leaves
		// nothing selected and validate then reports the type error.
		if (initialType != null) {
			for (int i = 0; i < typeField.getItemCount(); i++) {
				String item = typeField.getItem(i);
				if (item.equals(Attribute.getTypeLabel(initialType))) {
					typeField.select(i);
					break;
				}
			}
		} else
			typeField.select(0);
		typeField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});
		setControl(c);
		// Completion is computed now, but the error is cleared straight after, so an empty new
		// form starts without an error until the user edits a field.
		checkPageComplete();
		setErrorMessage(null);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(c, "com.ibm.team.filesystem.ide.ui.wizard_newAttributePage1"); //$NON-NLS-1$
	}

	/**
	 * A null argument is ignored and keeps any earlier value; the same holds for the other two
	 * setters.
	 */
	public void setInitialName(String name) {
		if (name != null)
			initialName = name;
	}

	public void setInitialNamespace(String namespace) {
		if (namespace != null)
			initialNamespace = namespace;
	}

	public void setInitialType(IAttribute.AttributeType type) {
		if (type != null)
			initialType = type;
	}

	public String getName() {
		return nameField.getText();
	}

	public String getNamespace() {
		return namespaceField.getText();
	}

	/**
	 * Returns null when the combo's text is not one of the stored labels, for example when nothing
	 * is selected.
	 */
	public IAttribute.AttributeType getType() {
		return (IAttribute.AttributeType) typeField.getData(typeField.getText());
	}

	/**
	 * Checks in a fixed order and returns the first failure: blank name, a name with a character
	 * that Utils.findFirstNonLetterOrNumeric reports, blank namespace, then no type. For example,
	 * a name of three spaces trims to empty and gives InvalidName1 before the namespace is
	 * checked.
	 */
	private IStatus validate() {
		// name
		String name = getName();
		if (name.trim().length() == 0)
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.NewAttributeFirstPage_InvalidName1);
		Character ch = Utils.findFirstNonLetterOrNumeric(name);
		if (ch != null)
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, MessageFormat.format(Messages.NewAttributeFirstPage_InvalidName2, new String[] { ch + "", name })); //$NON-NLS-1$
		// namespace
		String namespace = getNamespace();
		if (namespace.trim().length() == 0)
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.NewAttributeFirstPage_InvalidNamespace1);
		// type
		if (getType() == null)
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.NewAttributeFirstPage_InvalidType);
		return Status.OK_STATUS;
	}

	/**
	 * validate only returns OK or ERROR, so one of the two branches always sets both the message
	 * and the completion flag.
	 */
	private void checkPageComplete() {
		IStatus status = validate();
		if (status.isOK()) {
			setErrorMessage(null);
			setPageComplete(true);
		} else if (status.getSeverity() == IStatus.ERROR) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		}
	}

}
