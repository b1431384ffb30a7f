package ftcore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message: a string-keyed property store that sends a PropertyChangeEvent, with the message as
 * its source, for every property that really changes. Every number is stored as Double, so a
 * value reads the same whether it was set from the database or from a decoded message, and it
 * can be cast to Double; the typed getters convert back.
 */
public class FTMessage
{
	private Map<String, Object> _properties = new LinkedHashMap<String, Object>();
	private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
	private String _classIdentifier;

	/**
	 * The identifier that the converter writes; without one set, the simple class name.
	 */
	public String getClassIdentifier()
	{
		return (_classIdentifier != null) ? _classIdentifier : getClass().getSimpleName();
	}

	public void setClassIdentifier(String classIdentifier)
	{
		_classIdentifier = classIdentifier;
	}

	/**
	 * The store itself, not a copy.
	 */
	public Map<String, Object> getProperties()
	{
		return _properties;
	}

	public Object getProperty(String key)
	{
		return _properties.get(key);
	}

	public void setProperty(String key, Object value)
	{
		if (value instanceof Number)
		{
			value = Double.valueOf(((Number) value).doubleValue());
		}

		Object oldValue = _properties.get(key);
		_properties.put(key, value);

		notify(key, oldValue, value);
	}

	public String getPropertyString(String key)
	{
		Object value = _properties.get(key);

		return (value != null) ? value.toString() : null;
	}

	public void setPropertyString(String key, String value)
	{
		setProperty(key, value);
	}

	/**
	 * A missing value reads as 0.
	 */
	public int getPropertyInt(String key)
	{
		Object value = _properties.get(key);

		return (value instanceof Number) ? ((Number) value).intValue() : 0;
	}

	public void setPropertyInt(String key, int value)
	{
		setProperty(key, value);
	}

	public Integer getPropertyInteger(String key)
	{
		Object value = _properties.get(key);

		return (value instanceof Number) ? Integer.valueOf(((Number) value).intValue()) : null;
	}

	public double getPropertyDouble(String key)
	{
		Object value = _properties.get(key);

		return (value instanceof Number) ? ((Number) value).doubleValue() : 0;
	}

	public void setPropertyDouble(String key, double value)
	{
		setProperty(key, value);
	}

	public boolean getPropertyBoolean(String key)
	{
		return Boolean.TRUE.equals(_properties.get(key));
	}

	public void setPropertyBoolean(String key, boolean value)
	{
		setProperty(key, value);
	}

	/**
	 * Sends the event to this message's listeners, unless both values are equal and not null.
	 */
	protected void notify(String property, Object oldValue, Object newValue)
	{
		_propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		_propertyChangeSupport.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener)
	{
		_propertyChangeSupport.removePropertyChangeListener(property, listener);
	}

	/**
	 * True when the listener is registered, for all properties or for a named one.
	 */
	public boolean isListener(PropertyChangeListener listener)
	{
		for (PropertyChangeListener registered : _propertyChangeSupport.getPropertyChangeListeners())
		{
			if (registered instanceof PropertyChangeListenerProxy)
			{
				registered = ((PropertyChangeListenerProxy) registered).getListener();
			}
			if (registered == listener)
			{
				return true;
			}
		}
		return false;
	}
}
