/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * An item type. Its handles implement the type's handle interface only; a handle equals any
 * handle or item of the same type with the same item id.
 */
public class ItemType implements IItemType {
	private final String name;
	private final Class<?> handleInterface;

	public ItemType(String name, Class<?> handleInterface) {
		this.name = name;
		this.handleInterface = handleInterface;
	}

	public String getName() {
		return name;
	}

	public IItemHandle createItemHandle(UUID itemId, UUID stateId) {
		return createItemHandle(itemId, stateId, null);
	}

	public IItemHandle createItemHandle(final UUID itemId, final UUID stateId, final Object origin) {
		if (itemId == null)
			throw new IllegalArgumentException("A handle needs an item id"); //$NON-NLS-1$
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String m = method.getName();
				if (m.equals("getItemId")) //$NON-NLS-1$
					return itemId;
				if (m.equals("getStateId")) //$NON-NLS-1$
					return stateId;
				if (m.equals("getOrigin")) //$NON-NLS-1$
					return origin;
				if (m.equals("getItemType")) //$NON-NLS-1$
					return ItemType.this;
				if (m.equals("sameItemId")) //$NON-NLS-1$
					return args[0] != null && itemId.equals(((IItemHandle) args[0]).getItemId());
				if (m.equals("equals")) //$NON-NLS-1$
					return same(ItemType.this, itemId, args[0]);
				if (m.equals("hashCode")) //$NON-NLS-1$
					return itemId.hashCode();
				if (m.equals("toString")) //$NON-NLS-1$
					return name + "Handle[" + itemId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
				throw new UnsupportedOperationException(m);
			}
		};
		return (IItemHandle) Proxy.newProxyInstance(handleInterface.getClassLoader(), new Class<?>[] { handleInterface }, handler);
	}

	static boolean same(IItemType type, UUID itemId, Object other) {
		return other instanceof IItemHandle && ((IItemHandle) other).getItemType() == type
				&& itemId.equals(((IItemHandle) other).getItemId());
	}

	public String toString() {
		return name;
	}
}
