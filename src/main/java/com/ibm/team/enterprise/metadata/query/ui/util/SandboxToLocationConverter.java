/*
 * Data-binding converter from a sandbox to its root location. A null input returns null, and any
 * other object that is not an ISandbox fails the cast with ClassCastException.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;

import org.eclipse.core.databinding.conversion.IConverter;

public class SandboxToLocationConverter implements IConverter
{
    public SandboxToLocationConverter()
    {
    }

    @Override
    public Object getFromType()
    {
        return ISandbox.class;
    }

    @Override
    public Object getToType()
    {
        return ILocation.class;
    }

    @Override
    public Object convert(Object fromObject)
    {
        if (fromObject == null)
            return null;
        ISandbox sandbox = (ISandbox)fromObject;
        return sandbox.getRoot();
    }
}
