/*
 * Small replacement of the outside widget library's FlowIndicator, written from its callers: what
 * ViewFlow.setFlowIndicator takes; ViewFlow tells it of every page switch.
 */
package org.taptwo.android.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Lacks the library interface's onScrolled, so an indicator hears only of page switches.
	 */
	void setViewFlow(ViewFlow view);
}
