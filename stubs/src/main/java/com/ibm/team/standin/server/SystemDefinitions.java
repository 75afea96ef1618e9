/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The language and build definitions of the data file, kept as items of the server:
 * <ul>
 * <li>{@code languageDefinition | id=_ldCobol | name=COBOL | platform=mainframe | projectArea=_paBanking | translators=_trCobolCompile,_trLinkEdit}
 * (platform mainframe or midrange; no projectArea: every project area's);</li>
 * <li>{@code translator | id=_trCobolCompile | name=COBOL compile | searchPath=${copybookPath}}
 * (folders from the component roots, separated by ';');</li>
 * <li>{@code buildDefinition | id=_bdBankDev | buildId=banking.dev.dependency | processArea=_paBanking | properties=copybookPath:Accounts/copybook;Common/copybook}
 * (properties name:value, comma separated; optional platform=midrange).</li>
 * </ul>
 */
public class SystemDefinitions implements ISystemDefinitionModelClient {
	private final Server server;

	public SystemDefinitions(Server server) {
		this.server = server;
		for (Server.Record r : server.getRecords("languageDefinition")) { //$NON-NLS-1$
			IItemType type = "midrange".equals(r.get("platform")) ? IIBMiLanguageDefinition.ITEM_TYPE : IZosLanguageDefinition.ITEM_TYPE; //$NON-NLS-1$ //$NON-NLS-2$
			LanguageDefinition definition = new LanguageDefinition(UUID.valueOf(r.get("id")), type, r.get("name"), //$NON-NLS-1$ //$NON-NLS-2$
					(ProjectArea) server.getItem(r.get("projectArea"))); //$NON-NLS-1$
			for (String translator : r.list("translators")) //$NON-NLS-1$
				for (Server.Record t : server.getRecords("translator")) //$NON-NLS-1$
					if (translator.equals(t.get("id"))) //$NON-NLS-1$
						definition.getTranslators().add(new LanguageDefinition.Translator(t.get("name"), t.get("searchPath"))); //$NON-NLS-1$ //$NON-NLS-2$
			server.add(definition);
		}
		for (Server.Record r : server.getRecords("buildDefinition")) { //$NON-NLS-1$
			BuildDefinition definition = new BuildDefinition(UUID.valueOf(r.get("id")), r.get("buildId"), //$NON-NLS-1$ //$NON-NLS-2$
					(IProcessAreaHandle) server.getItem(r.get("processArea")), r.get("platform") == null ? "mainframe" : r.get("platform")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (String property : r.list("properties")) { //$NON-NLS-1$
				String[] pair = property.split(":", 2); //$NON-NLS-1$
				definition.getProperties().add(new BuildDefinition.BuildProperty(pair[0], pair.length > 1 ? pair[1] : "")); //$NON-NLS-1$
			}
			server.add(definition);
		}
	}

	private static boolean isOfType(LanguageDefinition definition, IItemType itemType) {
		return itemType == ILanguageDefinition.ITEM_TYPE || definition.getItemType() == itemType;
	}

	public ISystemDefinition findSystemDefinitionComplete(String uuid, UUID stateId, IItemType itemType, IProgressMonitor monitor) throws TeamRepositoryException {
		Item item = uuid == null || uuid.length() == 0 ? null : server.getItem(uuid);
		if (!(item instanceof LanguageDefinition) || !isOfType((LanguageDefinition) item, itemType))
			throw new TeamRepositoryException("No " + itemType + " with the id " + uuid); //$NON-NLS-1$ //$NON-NLS-2$
		return (ISystemDefinition) item;
	}

	public List<ISystemDefinition> getSystemDefinitions(IItemType itemType, IProjectAreaHandle projectArea, IProgressMonitor monitor) {
		List<ISystemDefinition> result = new ArrayList<ISystemDefinition>();
		for (LanguageDefinition definition : server.getItems(LanguageDefinition.class))
			if (isOfType(definition, itemType)
					&& (projectArea == null || definition.getProjectArea() == null || definition.getProjectArea().sameItemId(projectArea)))
				result.add(definition);
		return result;
	}

	/**
	 * The build definitions of the project area that owns the process area (itself or through a
	 * team area), or of every project area when it is null; of the platform
	 * (IIBMiPlatformObject.class, or any other or null for the mainframe).
	 */
	public List<IBuildDefinition> getBuildDefinitions(IAuditableHandle owner, Class<?> platform) {
		ProjectArea projectArea = ScannedMetadata.projectAreaOf(server, owner);
		String platformName = IIBMiPlatformObject.class.equals(platform) ? "midrange" : "mainframe"; //$NON-NLS-1$ //$NON-NLS-2$
		List<IBuildDefinition> result = new ArrayList<IBuildDefinition>();
		for (BuildDefinition definition : server.getItems(BuildDefinition.class))
			if ((owner == null || projectArea != null && projectArea.equals(ScannedMetadata.projectAreaOf(server, definition.getProcessArea())))
					&& platformName.equals(definition.getPlatform()))
				result.add(definition);
		return result;
	}
}
