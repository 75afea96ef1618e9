package com.ibm.team.enterprise.metadata.query.ui.export;

/**
 * Keeps the id, label and file extension that MetadataQueryResultExporterFactory gives each
 * contributed exporter; subclasses only serialize.
 */
public abstract class AbstractMetadataQueryResultExporter implements IMetadataQueryResultExporter {
	private String id;
	private String label;
	private String fileExtension;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
}
