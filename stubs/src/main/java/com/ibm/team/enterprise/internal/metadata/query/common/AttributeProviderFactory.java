/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in attributes of the source code data and the columns made from attributes.
 * <p>
 * SCM data (namespace prefixScm): fileName, filePath (/project/folder/file), componentName
 * (components), streamName. Scanned data (prefixDef): logicalName, fileType (PROGRAM, COPYBOOK,
 * OTHER), languageDefinition. Dependencies (prefixDep): the complex attribute dependencies with
 * the children dependencyLogicalName, dependencyFileType and dependencyReferenceType (COPY, CALL).
 * Each name is also the name of the result binding that carries the attribute's value.
 */
public class AttributeProviderFactory {
	public static final String NAMESPACE_SCM = "prefixScm"; //$NON-NLS-1$
	public static final String NAMESPACE_DEPENDENCY = "prefixDep"; //$NON-NLS-1$
	public static final String NAMESPACE_SCANNER = "prefixDef"; //$NON-NLS-1$

	private static final List<String> FILE_TYPES = Arrays.asList("PROGRAM", "COPYBOOK", "OTHER"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final List<String> REFERENCE_TYPES = Arrays.asList("COPY", "CALL"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] DEFAULT_COLUMNS = { "logicalName", "fileName", "filePath", "fileType", "componentName", "streamName" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final String DEFAULT_SORT_COLUMN = "logicalName"; //$NON-NLS-1$

	private static AttributeProviderFactory instance;

	/** The top-level built-in attributes, in the order they are defined. */
	private final List<IAttribute> attributes = new ArrayList<IAttribute>();

	public static synchronized AttributeProviderFactory getInstance() {
		if (instance == null)
			instance = new AttributeProviderFactory();
		return instance;
	}

	private AttributeProviderFactory() {
		attributes.add(create(NAMESPACE_SCM, "fileName", "File Name", AttributeType.STRING, null)); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.add(create(NAMESPACE_SCM, "filePath", "File Path", AttributeType.STRING, null)); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.add(create(NAMESPACE_SCM, "componentName", "Component", AttributeType.COMPONENT_TREE, //$NON-NLS-1$ //$NON-NLS-2$
				Arrays.asList(Boolean.FALSE.toString(), Boolean.TRUE.toString())));
		attributes.add(create(NAMESPACE_SCM, "streamName", "Stream", AttributeType.STRING, null)); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.add(create(NAMESPACE_SCANNER, "logicalName", "Logical Name", AttributeType.STRING, null)); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.add(create(NAMESPACE_SCANNER, "fileType", "File Type", AttributeType.LIST, FILE_TYPES)); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.add(create(NAMESPACE_SCANNER, "languageDefinition", "Language Definition", AttributeType.STRING, null)); //$NON-NLS-1$ //$NON-NLS-2$
		Attribute dependencies = create(NAMESPACE_DEPENDENCY, "dependencies", "Dependencies", AttributeType.COMPLEX, null); //$NON-NLS-1$ //$NON-NLS-2$
		dependencies.addChildAttribute(create(NAMESPACE_DEPENDENCY, "dependencyLogicalName", "Logical Name", AttributeType.STRING, null)); //$NON-NLS-1$ //$NON-NLS-2$
		dependencies.addChildAttribute(create(NAMESPACE_DEPENDENCY, "dependencyFileType", "File Type", AttributeType.LIST, FILE_TYPES)); //$NON-NLS-1$ //$NON-NLS-2$
		dependencies.addChildAttribute(create(NAMESPACE_DEPENDENCY, "dependencyReferenceType", "Reference Type", AttributeType.LIST, //$NON-NLS-1$ //$NON-NLS-2$
				REFERENCE_TYPES));
		attributes.add(dependencies);
	}

	private static Attribute create(String namespace, String name, String displayName, AttributeType type, List<String> values) {
		Attribute attribute = new Attribute(UUID.valueOf("_builtin." + name), namespace, name, null, type, //$NON-NLS-1$
				values == null ? null : new ArrayList<Object>(values), null, null);
		attribute.setDisplayName(displayName);
		return attribute;
	}

	/** A new list of the top-level built-in attributes (complex ones hold their children). */
	public List<IAttribute> getDefaultAttributes() {
		return new ArrayList<IAttribute>(attributes);
	}

	/** The built-in attribute (top-level or child) with this name, or null. */
	public IAttribute getAttribute(String name) {
		for (IAttribute attribute : flatten(attributes))
			if (attribute.getName().equals(name))
				return attribute;
		return null;
	}

	/** True when name is a built-in attribute that belongs to a complex attribute (its values are joined per file). */
	public boolean isParentComplexAttribute(String name) {
		IAttribute attribute = getAttribute(name);
		return attribute != null && attribute.getParent() != null && attribute.getParent().getType() == AttributeType.COMPLEX;
	}

	/** A new list of a column for every built-in attribute that holds a value. */
	public List<AttributeColumn> getAvailableAttributeColumns() {
		return createAttributeColumn(attributes);
	}

	/** Columns for the given attributes and their children; complex attributes get none. */
	public List<AttributeColumn> createAttributeColumn(List<IAttribute> list) {
		List<AttributeColumn> result = new ArrayList<AttributeColumn>();
		for (IAttribute attribute : flatten(list))
			if (attribute.getType() != AttributeType.COMPLEX)
				result.add(new AttributeColumn(attribute));
		return result;
	}

	/** A new list of an ascending sort column for every top-level built-in attribute that holds a value. */
	public List<AttributeSortColumn> getAvailableAttributeSortColumns() {
		return createAttributeSortColumn2(attributes);
	}

	/** Ascending sort columns for the given attributes; complex attributes and their children get none. */
	public List<AttributeSortColumn> createAttributeSortColumn2(List<IAttribute> list) {
		List<AttributeSortColumn> result = new ArrayList<AttributeSortColumn>();
		if (list != null)
			for (IAttribute attribute : list)
				if (attribute.getType() != AttributeType.COMPLEX)
					result.add(new AttributeSortColumn(attribute));
		return result;
	}

	/** The result columns of a new query. */
	public List<AttributeColumn> getDefaultAttributeColumns() {
		List<AttributeColumn> result = new ArrayList<AttributeColumn>();
		for (String name : DEFAULT_COLUMNS)
			result.add(new AttributeColumn(getAttribute(name)));
		return result;
	}

	/** The sort columns of a new query: logical name, ascending. */
	public List<AttributeSortColumn> getDefaultAttributeSortColumns() {
		List<AttributeSortColumn> result = new ArrayList<AttributeSortColumn>();
		result.add(new AttributeSortColumn(getAttribute(DEFAULT_SORT_COLUMN)));
		return result;
	}

	/** The values as one comma separated text, such as "a,b,c". */
	public static String objectsToString(List<Object> values) {
		StringBuilder text = new StringBuilder();
		for (Object value : values) {
			if (text.length() > 0)
				text.append(',');
			text.append(value);
		}
		return text.toString();
	}

	private static List<IAttribute> flatten(List<IAttribute> list) {
		List<IAttribute> result = new ArrayList<IAttribute>();
		if (list != null)
			for (IAttribute attribute : list) {
				result.add(attribute);
				result.addAll(flatten(attribute.getChildAttributes()));
			}
		return result;
	}
}
