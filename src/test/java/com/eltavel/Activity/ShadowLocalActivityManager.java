/*
 * Replaces LocalActivityManager for test classes that name it in @Config, so an activity group can
 * host child activities. startActivity builds each child with ActivityController, makes the group
 * its parent, runs it to resumed and records it by id. dispatchDestroy tears all children down
 * when the group goes. children and current are the only state, and these two methods share it.
 */
package com.eltavel.Activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support, not app code: Robolectric cannot launch embedded activities (LocalActivityManager
 * goes through ActivityThread internals it does not provide), so this shadow starts them with
 * Robolectric's ActivityController as children of the group, relaunching an id as CLEAR_TOP does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	/**
	 * Live children by id; starting an id again replaces its entry.
	 */
	private final Map<String, ActivityController<Activity>> children = new HashMap<String, ActivityController<Activity>>();
	/**
	 * The child started last; it is paused when a different id is started.
	 */
	private ActivityController<Activity> current;

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// The group that owns this manager, read from the real object's field.
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		ActivityController<Activity> old = children.remove(id);
		// Paused only if it is another child; the old child for this same id is fully destroyed on
		// the next step instead.
		if (current != null && current != old)
			current.pause();
		if (old != null)
			old.pause().stop().destroy();
		current = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		// mParent is set both before and after create, so the field holds the group during
		// onCreate and also afterwards.
		ReflectionHelpers.setField(Activity.class, current.get(), "mParent", parent);
		current.create();
		ReflectionHelpers.setField(Activity.class, current.get(), "mParent", parent);
		// Runs the rest of the lifecycle, so the child ends up resumed like a launched activity.
		current.start().postCreate(null).resume();
		children.put(id, current);
		((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(current.get());
		// The child's window is returned for the group to show as its content.
		return current.get().getWindow();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Every child is destroyed, whatever finishing says, and the map is then emptied.
		for (ActivityController<Activity> c : children.values())
			c.pause().stop().destroy();
		children.clear();
	}
}
