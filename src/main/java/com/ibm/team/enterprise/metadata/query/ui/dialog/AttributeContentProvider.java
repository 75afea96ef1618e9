/*
 * Supplies a JFace tree with attributes grouped by namespace. At the root, a non-empty list of
 * attributes is regrouped into namespace nodes. Each namespace node yields its attributes, and
 * each attribute yields its child attributes. Every root call rebuilds namespaceMap from the
 * passed built-in attributes, the editor's custom attributes and the scanners' general metadata,
 * and each source is added only while its show flag is set. The flags start from the plugin's
 * saved UI settings and are changed through the setters before a refresh. Scanner attributes are
 * fetched once and then cached for the life of the provider.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.team.enterprise.metadata.query.client.MetadataQueryClientUtil;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AttributeContentProvider implements ITreeContentProvider {
	
	/**
	 * May be null; then no custom attributes are added and getTeamRepository returns null.
	 */
	private QueryEditor queryEditor;
	private boolean showCustom;
	private boolean showBuiltIn;
	private boolean showScanner;
	/**
	 * Keyed by the namespace after prefix conversion, so an attribute given a short prefix and one
	 * given the matching full namespace share one node.
	 */
	private Map<String, AttributeNamespace> namespaceMap;
	/**
	 * Null until the first scanner lookup. After that it stays cached, even when empty or only
	 * partly filled, so the lookup is not repeated.
	 */
	private List<IAttribute> scannerGeneralTypeAttributes;
	/**
	 * Written by the worker thread in fetchScanners and read after it has been joined.
	 */
	private IFileMetadataScanner[] scanners;

	private IFileMetadataScanner[] getScanners() {
		return scanners;
	}

	private void setScanners(IFileMetadataScanner[] scanners) {
		this.scanners = scanners;
	}

	public AttributeContentProvider(QueryEditor queryEditor) {
		this.queryEditor = queryEditor;
		this.showCustom = Activator.getDefault().getUISettings().isShowCustom();
		this.showBuiltIn = Activator.getDefault().getUISettings().isShowBuiltIn();
		this.showScanner = Activator.getDefault().getUISettings().isShowScanner();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parent) {
		// A list counts as the root only if it is non-empty and its first element is an
		// IAttribute. An empty list falls through to the empty array.
		if (parent instanceof List && ((List)parent).size() > 0 && ((List)parent).get(0) instanceof IAttribute) { //root including all attributes
			initNamespaces(convertToAttributeList((List) parent));
			return namespaceMap.values().toArray();
		}else if (parent instanceof AttributeNamespace) {
			return ((AttributeNamespace)parent).getAttributes(); 
		}else if (parent instanceof IAttribute) {
			return ((IAttribute)parent).getChildAttributes().toArray();
		}
		return new Object[0];
	}

	private List<IAttribute> convertToAttributeList(List parent) {
		List<IAttribute> attributes = new ArrayList<IAttribute>();
		// Unchecked copy: only the first element was type-checked by the caller.
		attributes.addAll(parent);
		return attributes;
	}

	private void initNamespaces(List<IAttribute> attributes) {
		// A fresh map on every root call, so a source whose flag was just turned off disappears
		// from the tree.
		namespaceMap = new HashMap<String, AttributeNamespace>();
		// Order matters: built-in, then custom, then scanner. On a duplicate attribute ID within
		// one namespace, the earlier source's attribute is kept.
		if (showBuiltIn) addAttributeToNamespaceMap(attributes);
		//adding custom attributes
		if (showCustom && queryEditor != null) {
			addAttributeToNamespaceMap(queryEditor.getCustomAttributes());
		}
		//adding Scanner general metadata
		if (showScanner) addAttributeToNamespaceMap(getScannerGeneralAttributes(getTeamRepository()));
	}

	private void addAttributeToNamespaceMap(List<IAttribute> attributes) {
		for (IAttribute attr : attributes) {
			// The lookup uses the converted form, so "prefixScm" and the full namespace it stands
			// for resolve to the same key.
			String ns = AttributeNamespace.convertPrefixToNamespace(attr.getNamespace());
			AttributeNamespace namespace = namespaceMap.get(ns);
			if (namespace == null) {  //namespace does not exist
				namespace = new AttributeNamespace(attr.getNamespace());
				namespace.addAttribute(attr);
				namespaceMap.put(ns,namespace);
			}else{ //add to the existed namespace
				// Duplicates are judged only by attribute ID and only within the same namespace
				// node.
				if (!existInNamespace(namespace, attr)) namespace.addAttribute(attr);  //does not exist -- add it
			}
		}
	}

	private boolean existInNamespace(AttributeNamespace namespace, IAttribute attr) {
		// getAttributes copies the list on every call, so this scan costs one array copy plus a
		// linear pass.
		for (IAttribute each : namespace.getAttributes()) {
			if (each.getAttributeId().equals(attr.getAttributeId())) return true;
		}
		return false;
	}

	private List<IAttribute> getScannerGeneralAttributes(ITeamRepository teamRepository) {
		if (scannerGeneralTypeAttributes == null) { //construct it
			scannerGeneralTypeAttributes = new ArrayList<IAttribute>();
			// With no repository, the empty list is cached. Scanner attributes then stay empty for
			// this provider.
			if (teamRepository != null) {
				try {
					fetchScanners(teamRepository);
					// If the fetch leaves scanners unset, this loop throws and the catch below
					// keeps whatever was collected so far.
					for (IFileMetadataScanner scanner : scanners) {
						Map<String, IMetadataValueType> generalTypes = scanner.getGeneralMetadataTypes();
						if (generalTypes != null){
							Set<String> keys = generalTypes.keySet();
							for (String each : keys) {
								// Deduplicated by display name across all scanners. If two
								// scanners report the same key, only the first scanner's version
								// is kept, in the order the client returned them.
								if (!isInList(scannerGeneralTypeAttributes,each)){
									IMetadataValueType type = generalTypes.get(each);
									// Each key becomes an attribute in its scanner's namespace,
									// carrying the value type stored under that key.
									scannerGeneralTypeAttributes.add(MetadataQueryClientUtil.createAttribute(null, each, scanner.getNamespace(), type, null));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return scannerGeneralTypeAttributes;
	}

	private void fetchScanners(final ITeamRepository repo) {
				// The client call runs on a separate thread, but join blocks the caller until it
				// ends. The result comes back through the scanners field, and join makes that
				// write visible here.
				Thread thread = new Thread(){
			public void run(){
				IMetadataScannerClientLibrary metadataClient = (IMetadataScannerClientLibrary) repo.getClientLibrary(IMetadataScannerClientLibrary.class);
				try {
					setScanners(metadataClient.getAllMetadataScanners());
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		try {
			thread.join();  //make it synchronous
		} catch (InterruptedException e) {
			// If interrupted, the method returns at once, and the caller goes on with whatever
			// scanners holds.
			e.printStackTrace();
		}
	}

	private boolean isInList(List<IAttribute> list, String attrName) {
		for (IAttribute each : list) {
			// The display name is compared with the raw metadata key, since scanner attributes are
			// created with the key as their name.
			if (each.getDisplayName().equals(attrName)) return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		return null;  //no parent
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// This computes the full child array. For the root, that rebuilds the namespace map and
		// may trigger the one-time scanner fetch.
		if (getChildren(element).length > 0) return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input is treated like any parent, so the input is expected to be the list of
		// built-in attributes.
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * @param showBuiltIn the showBuiltIn to set
	 */
	public void setShowBuiltIn(boolean showBuiltIn) {
		this.showBuiltIn = showBuiltIn;
	}

	/**
	 * @param showCustom the showCustom to set
	 */
	public void setShowCustom(boolean showCustom) {
		this.showCustom = showCustom;
	}

	/**
	 * @param showScanner the showScanner to set
	 */
	public void setShowScanner(boolean showScanner) {
		this.showScanner = showScanner;
	}

	public ITeamRepository getTeamRepository() {
		// Assumes the editor's input is a QueryEditorInput; any other input type fails the cast.
		return (queryEditor != null) ? ((QueryEditorInput)queryEditor.getEditorInput()).getTeamRepository() : null;
	}

	public void resetCustomAttributes() {
		// Clears the editor's cache so the next root rebuild reads custom attributes again.
		// Requires a non-null editor.
		queryEditor.clearCustomAttributeCache();
	}

	public List<AttributeNamespace> getNamespaces() {
		List<AttributeNamespace> namespaces = new ArrayList<AttributeNamespace>();
		// The map exists only after the root has been expanded once, so call this after the tree
		// is populated.
		namespaces.addAll(namespaceMap.values());
		return namespaces;
	}

	/**
	 * @return the showBuiltIn
	 */
	public boolean isShowBuiltIn() {
		return showBuiltIn;
	}

	/**
	 * @return the showCustom
	 */
	public boolean isShowCustom() {
		return showCustom;
	}

	/**
	 * @return the showScanner
	 */
	public boolean isShowScanner() {
		return showScanner;
	}
	

}
