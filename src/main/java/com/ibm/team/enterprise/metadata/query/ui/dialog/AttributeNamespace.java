/*
 * Groups attributes under one namespace string and expands three known short prefixes, matched
 * case-insensitively, to full namespace URIs. Attributes are kept in insertion order with no
 * duplicate check, so callers such as the content provider must check first.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;

import java.util.ArrayList;
import java.util.List;

public class AttributeNamespace {
	private String namespace;
	private List<IAttribute> attributes = new ArrayList<IAttribute>();
	
	public AttributeNamespace(String namespace){
	    // Stores the converted form, which the sorter then compares.
	    this.namespace = convertPrefixToNamespace(namespace);	
	}
	
	public static  String convertPrefixToNamespace(String prefix){
		String ns = prefix;
		// Any value other than the three prefixes is returned unchanged. A null prefix throws
		// NullPointerException.
		if (prefix.equalsIgnoreCase("prefixScm"))
				ns = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"; //$NON-NLS-1$
			else if (prefix.equalsIgnoreCase("prefixDep"))
				ns = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"; //$NON-NLS-1$
			else if (prefix.equalsIgnoreCase("prefixDef"))
				ns = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scanner/default/"; //$NON-NLS-1$
		return ns;
	}
	
	public String getNamespace(){
		return namespace;
	}
	
	public void  addAttribute(IAttribute attribute){
		attributes.add(attribute);
	}
	
	public IAttribute[]  getAttributes(){
		// Returns a new array on each call, so changing the array does not change the stored list.
		return attributes.toArray(new IAttribute[0]);
	}
}
