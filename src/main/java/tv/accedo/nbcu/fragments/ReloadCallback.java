/*
 * When retry is used on the no-connection screen, loads the schedule again for the date of the
 * failed request.
 */
package tv.accedo.nbcu.fragments;

final class ReloadCallback implements NoConnectionFragment.OnRetryListener {
	final ScheduleRequestListener requestListener;

	ReloadCallback(ScheduleRequestListener requestListener) {
		this.requestListener = requestListener;
	}

	@Override
	public final void onRetry() {
		requestListener.fragment.loadSchedule(requestListener.date);
	}
}
