/*
 * Keeps one lazily created, process-wide map for passing arbitrary objects between callers by key.
 * cleanUpSession empties the map but keeps the instance.
 */
package net.talveren.unitywebview;

import java.util.HashMap;
import java.util.Map;

public class WebSession
{
	private static WebSession session;
	private Map _objectContainer;
	
	private WebSession()
	{
		_objectContainer = new HashMap();
	}
	
	public static WebSession getSession()
	{
		// The instance is created on the first call and returned unchanged on every later call.
		if(session == null)
			session = new WebSession();
		
		return session;
	}
	
	public void cleanUpSession()
	{
		_objectContainer.clear();
	}
	
	public Object get(Object inKey)
	{
		return _objectContainer.get(inKey);
	}
	
	public void put(Object inKey,Object inObject)
	{
		_objectContainer.put(inKey, inObject);
	}
	
	public void remove(Object inKey)
	{
		_objectContainer.remove(inKey);
	}
}
