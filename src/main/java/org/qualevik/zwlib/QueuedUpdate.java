/*
 * One LocalityProvider target plus the widget ids redrawn after UpdateService refreshes it.
 */
package org.qualevik.zwlib;

import java.util.ArrayList;
import java.util.List;

import org.qualevik.zwlib.locality.LocalityProvider;

class QueuedUpdate {
	protected List widgetIds = new ArrayList();
	protected LocalityProvider target;
	
	QueuedUpdate(int widgetId, LocalityProvider localityProvider) {
		widgetIds.add(widgetId);
		target = localityProvider;
	}
}
