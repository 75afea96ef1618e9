package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * An IObservableValue that adapts a JavaBean-style POJO to the IObservable
 * interface. Expects a setter and getter pair of methods.
 * 
 */
public class ObservableJFacePropertyValue extends AbstractObservableValue
{

	private final Object model;
	private final String fieldName;
	private Class<?> returnType;
	private Method setterMethod;
	private Method getterMethod;
	private final String property;
	private IPropertyChangeListener listener;
	private Method removePropertyListenerMethod;
	
	private static String getSetterName(String fieldName)
	{
		return "set" + toMethodSuffix(fieldName); //$NON-NLS-1$
	}

	private static String getGetterName(String fieldName)
	{

		return "get" + toMethodSuffix(fieldName); //$NON-NLS-1$
	}

	private static String getBooleanGetterName(String fieldName)
	{
		return "is" + toMethodSuffix(fieldName); //$NON-NLS-1$
	}

	private static String toMethodSuffix(String fieldName)
	{
		// Capitalises only the first character, so "name" becomes "Name" and "URL" is left as is;
		// an empty field name throws StringIndexOutOfBoundsException here.
		if (Character.isLowerCase(fieldName.charAt(0)))
			return new StringBuilder().append(
					Character.toUpperCase(fieldName.charAt(0))).append(
					fieldName.substring(1)).toString();

		return fieldName;
	}

	/**
	 * @param model
	 *            the model containing the property to observe. Must be
	 *            non-<code>null</code>.
	 * @param fieldName
	 *            the name of the property to observe. Must be
	 *            non-<code>null</code>.
	 */
	public ObservableJFacePropertyValue(Object model, String fieldName, String property)
	{
		this(Realm.getDefault(), model, fieldName, property);
	}

	/**
	 * @param realm
	 *            the observable's realm
	 * @param model
	 *            the model containing the property to observe. Must be
	 *            non-<code>null</code>.
	 * @param fieldName
	 *            the name of the property to observe. Must be
	 *            non-<code>null</code>.
	 */
	public ObservableJFacePropertyValue(Realm realm, Object model, String fieldName, String property)
	{
		super(realm);
		this.model = model;
		this.fieldName = fieldName;
		this.property = property;
		try
		{
			
			// Looks for getX first and falls back to isX; if neither exists, the second
			// NoSuchMethodException reaches the outer catch and becomes an
			// IllegalArgumentException.
			try
			{
				String getterMethodName = getGetterName(fieldName);
				getterMethod = model.getClass().getMethod(getterMethodName);
			}
			catch (NoSuchMethodException e)
			{
				String getterMethodName = getBooleanGetterName(fieldName);
				getterMethod = model.getClass().getMethod(getterMethodName);
			}

			returnType = getterMethod.getReturnType();
			// The setter must take exactly the getter's return type, so a getter returning int
			// needs setX(int), not setX(Integer).
			setterMethod = model.getClass().getMethod(
					getSetterName(fieldName), returnType);

			listener = new IPropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					// Only events named by the property argument are forwarded, and it may differ
					// from fieldName. A null property never matches.
					if(event.getProperty().equals(ObservableJFacePropertyValue.this.property)){
						fireValueChange(Diffs.createValueDiff(event.getOldValue(), event.getNewValue()));
					}
				}
			};
			Method addPropertyListenerMethod = model.getClass().getMethod("addPropertyChangeListener", IPropertyChangeListener.class);
			// The remove method is resolved here so that construction fails on a model that could
			// never be unregistered, and dispose needs no lookup.
			removePropertyListenerMethod = model.getClass().getMethod("removePropertyChangeListener", IPropertyChangeListener.class);
			
			// The listener is attached only after every lookup has succeeded, so a failed
			// construction leaves nothing registered on the model.
			addPropertyListenerMethod.invoke(model, listener);
	
			
		
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalArgumentException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalArgumentException(e);
		}
		
		
	}
	
	public synchronized void dispose() {
		super.dispose();
				
		// Failures while detaching are logged rather than thrown, so dispose always completes.
		try
		{
			removePropertyListenerMethod.invoke(model, listener);
		} catch (IllegalArgumentException e)
		{
			StatusUtil.log(this, e);
		} catch (IllegalAccessException e)
		{
			StatusUtil.log(this, e);
		} catch (InvocationTargetException e)
		{
			StatusUtil.log(this, e);
		}
	}

	protected Object doGetValue()
	{
		try
		{
			return getterMethod.invoke(model);
		}
		catch (InvocationTargetException e)
		{
			// any Exceptions that occur inside the bean method are wrapped
			// inside an InvocationTargetException
			throw new IllegalStateException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected void doSetValue(Object value)
	{
		try
		{
			setterMethod.invoke(model, value);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		catch (InvocationTargetException e)
		{
			// if the setter method throws an exception it is wrapped inside an
			// InvocationTargetException
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This is the getter's declared return type, which is also the setter's parameter type.
	 */
	public Object getValueType()
	{
		return returnType;
	}

	public String getFieldName()
	{
		return fieldName;
	}

}
