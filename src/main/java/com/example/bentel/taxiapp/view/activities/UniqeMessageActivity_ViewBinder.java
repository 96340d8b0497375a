/*
 * Lets ButterKnife bind a UniqeMessageActivity by passing the finder, target and source to a new
 * UniqeMessageActivity_ViewBinding, which is returned as the Unbinder.
 */
package com.example.bentel.taxiapp.view.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UniqeMessageActivity_ViewBinder implements ViewBinder<UniqeMessageActivity> {
	@Override
	public Unbinder bind(Finder finder, UniqeMessageActivity target, Object source) {
		return new UniqeMessageActivity_ViewBinding<>(target, finder, source);
	}
}
