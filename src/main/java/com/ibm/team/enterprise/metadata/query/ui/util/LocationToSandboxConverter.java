package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * Data-binding converter from a root location to its sandbox, the reverse of
 * SandboxToLocationConverter. Null maps to null; a location with no sandbox yet gets a new one.
 */
public class LocationToSandboxConverter implements IConverter
{
	public LocationToSandboxConverter()
	{
	}

	@Override
	public Object getFromType()
	{
		return ILocation.class;
	}

	@Override
	public Object getToType()
	{
		return ISandbox.class;
	}

	@Override
	public Object convert(Object fromObject)
	{
		if (fromObject == null)
			return null;
		return FileSystemCore.getSharingManager().getSandbox((ILocation)fromObject, false);
	}
}
