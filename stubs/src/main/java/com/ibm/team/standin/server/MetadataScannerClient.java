/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanners of the repository and the general values each reports, from the data file's
 * records:
 * <pre>
 * scanner | name=COBOL scanner | namespace=prefixDef | types=lineCount:NUMBER,mainProgram:BOOLEAN,level:LIST:low/high
 * </pre>
 */
public class MetadataScannerClient implements IMetadataScannerClientLibrary {

	/** A scanner as the data file defines it. */
	public static class Scanner implements IFileMetadataScanner {
		private final String name;
		private final String namespace;
		private final Map<String, IMetadataValueType> types = new LinkedHashMap<String, IMetadataValueType>();

		Scanner(String name, String namespace) {
			this.name = name;
			this.namespace = namespace;
		}

		public String getName() {
			return name;
		}

		public String getNamespace() {
			return namespace;
		}

		public Map<String, IMetadataValueType> getGeneralMetadataTypes() {
			return Collections.unmodifiableMap(types);
		}
	}

	private static class ValueType implements IMetadataValueType {
		private final String name;
		private final List<String> values;

		ValueType(String name, List<String> values) {
			this.name = name;
			this.values = values;
		}

		public String getName() {
			return name;
		}

		public List<String> getValues() {
			return values;
		}
	}

	private final List<Scanner> scanners = new ArrayList<Scanner>();

	public MetadataScannerClient(Server server) {
		for (Server.Record record : server.getRecords("scanner")) { //$NON-NLS-1$
			Scanner scanner = new Scanner(record.get("name"), record.get("namespace")); //$NON-NLS-1$ //$NON-NLS-2$
			for (String type : record.list("types")) { //$NON-NLS-1$
				String[] parts = type.split(":"); //$NON-NLS-1$
				List<String> values = parts.length > 2 ? Arrays.asList(parts[2].split("/")) : Collections.<String> emptyList(); //$NON-NLS-1$
				scanner.types.put(parts[0].trim(), new ValueType(parts.length > 1 ? parts[1].trim() : "STRING", values)); //$NON-NLS-1$
			}
			scanners.add(scanner);
		}
	}

	public IFileMetadataScanner[] getAllMetadataScanners() {
		return scanners.toArray(new IFileMetadataScanner[scanners.size()]);
	}
}
