// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

/** A GENA subscription to a service's events, run by jupnp's SubscriptionCallback. */
public abstract class SubscriptionCallback {

	final org.jupnp.controlpoint.SubscriptionCallback jupnp;

	protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
		// Each callback below wraps jupnp's subscription anew, so established, eventReceived and
		// ended get different GENASubscription objects for one subscription, where Cling passes
		// the same object every time.
		jupnp = new org.jupnp.controlpoint.SubscriptionCallback(service.jupnp, requestedDurationSeconds) {
			@Override
			protected void failed(org.jupnp.model.gena.GENASubscription subscription, org.jupnp.model.message.UpnpResponse responseStatus, Exception exception, String defaultMsg) {
				SubscriptionCallback.this.failed(GENASubscription.of(subscription), UpnpResponse.of(responseStatus), exception, defaultMsg);
			}

			@Override
			protected void established(org.jupnp.model.gena.GENASubscription subscription) {
				SubscriptionCallback.this.established(GENASubscription.of(subscription));
			}

			@Override
			protected void ended(org.jupnp.model.gena.GENASubscription subscription, org.jupnp.model.gena.CancelReason reason, org.jupnp.model.message.UpnpResponse responseStatus) {
				SubscriptionCallback.this.ended(GENASubscription.of(subscription), reason == null ? null : CancelReason.valueOf(reason.name()), UpnpResponse.of(responseStatus));
			}

			@Override
			protected void eventReceived(org.jupnp.model.gena.GENASubscription subscription) {
				SubscriptionCallback.this.eventReceived(GENASubscription.of(subscription));
			}

			@Override
			protected void eventsMissed(org.jupnp.model.gena.GENASubscription subscription, int numberOfMissedEvents) {
				SubscriptionCallback.this.eventsMissed(GENASubscription.of(subscription), numberOfMissedEvents);
			}
		};
	}

	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	protected abstract void established(GENASubscription subscription);

	protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	protected abstract void eventReceived(GENASubscription subscription);

	protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	public void end() {
		jupnp.end();
	}
}
