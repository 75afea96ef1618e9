/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.client;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class MetadataQueryClientUtil {

	/**
	 * An attribute for a value a scanner reports.
	 * 
	 * @param attributeId the id, or null for one derived from namespace and name
	 * @param valueType the scanner's value type; its name is one of STRING, NUMBER, BOOLEAN, LIST
	 *            (anything else counts as STRING)
	 * @param repositoryUrl the defining repository of a custom attribute, or null
	 */
	public static IAttribute createAttribute(UUID attributeId, String name, String namespace, IMetadataValueType valueType, String repositoryUrl) {
		AttributeType type = AttributeType.STRING;
		for (AttributeType each : new AttributeType[] { AttributeType.NUMBER, AttributeType.BOOLEAN, AttributeType.LIST })
			if (valueType != null && each.name().equalsIgnoreCase(valueType.getName()))
				type = each;
		List<Object> values = new ArrayList<Object>();
		if (valueType != null)
			values.addAll(valueType.getValues());
		if (type == AttributeType.BOOLEAN && values.isEmpty()) {
			values.add(Boolean.TRUE.toString());
			values.add(Boolean.FALSE.toString());
		}
		return new Attribute(attributeId, namespace, name, null, type, values, null, repositoryUrl);
	}
}
