// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model;

/** Wraps jupnp's sort criterion, such as "+dc:title" (ascending by title). */
public class SortCriterion {

	private final org.jupnp.support.model.SortCriterion criterion;

	public SortCriterion(String criterion) {
		this.criterion = new org.jupnp.support.model.SortCriterion(criterion);
	}

	public static org.jupnp.support.model.SortCriterion[] jupnp(SortCriterion[] criteria) {
		org.jupnp.support.model.SortCriterion[] jupnp = new org.jupnp.support.model.SortCriterion[criteria.length];
		for (int i = 0; i < criteria.length; i++)
			jupnp[i] = criteria[i].criterion;
		return jupnp;
	}
}
