package com.garbevan.api.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.IntrospectionReportTask;
import com.garbevan.api.tasks.TrackFunnelTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends funnel steps and introspection reports to the server.
 */
public class ReportManager {

	/**
	 * Created lazily on the main activity's looper if there is one. Otherwise it uses the looper
	 * of the calling thread, which must have one.
	 */
	Handler mHandler;
	Runnable mSynchronizeFunnelSteps = new com.garbevan.api.manager.FunnelSendTask(this, (byte) 0);
	/**
	 * One fair permit, so at most one synchronizer is posted at a time. It is taken in
	 * sendUnsentFunnelSteps and released when a run finds no unsent steps, or by
	 * FunnelTrackListener when a send ends in an exception or an error.
	 */
	final Semaphore mTrackFunnelSemaphore = new Semaphore(1, true);
	/**
	 * Maps a step name to the listener for its first send; the entry is removed when handed over.
	 */
	HashMap<String, UserManagerListener> mTrackFunnelListener = new HashMap<String, UserManagerListener>();

	/**
	 * This code will be run when track an unsent funnel step object.
	 * 
	 *
	 */
	private class FunnelSendTask implements Runnable {

		/**
		 * Handles only the first unsent step per run. Otherwise it keeps the permit, so later
		 * calls post nothing until a run finds the list empty.
		 */
		public void run() {
			User currentUser = GarbevanController.getInstance().getCurrentUser();
			Context context  = GarbevanController.getInstance().getAppContext();
			List unsentFunnelSteps = currentUser.getUnsentFunnelSteps(context);
			if ( unsentFunnelSteps.size() < 1) {
				try {
					mTrackFunnelSemaphore.release();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				return;
			}

			String funnelStep = (String) unsentFunnelSteps.get(0);
			if (currentUser.isFunnelSent(context, funnelStep)) {
				PNLog.d(
					LogFilter.FUNNEL, 
					funnelStep + " was already sent. Skip."
				);
			} else {
				UserManagerListener listener;
				if ( mTrackFunnelListener.containsKey(funnelStep) ) {
					listener = mTrackFunnelListener.get(funnelStep);
					mTrackFunnelListener.remove(funnelStep);
				} else { 
					listener = null;
				}
				sendFunnelStep(funnelStep, listener);
			}
		}

	}

	/**
	 * Sends a funnel step to the server.
	 * 
	 * @param funnelStep name of the funnel step
	 * @param listener listener params
	 * @return TrackFunnelTask object
	 */
	final TrackFunnelTask sendFunnelStep(
		String funnelStep, 
		UserManagerListener listener
	) {
		PNLog.d(LogFilter.FUNNEL, "Start");
		HTTPService service = GarbevanController.getInstance().getHttpService();
		TrackFunnelTask task = new TrackFunnelTask(service, funnelStep, listener);

		List params = new ArrayList();
		String session = GarbevanController.getSessionID();
		params.add(
			new BasicNameValuePair("session", session)
		);
		params.add(
			new BasicNameValuePair("step", funnelStep)
		);

		task = (TrackFunnelTask) task.execute(params);
		return task;
	}

	/**
	 * Posts the funnel step synchronizer to the main looper, unless it is
	 * already running.
	 */
	final private synchronized void sendUnsentFunnelSteps() {
		PNLog.d(LogFilter.FUNNEL, "Start");
		if (mHandler == null) {
			if (GarbevanController.getMainActivity() != null) {
				Looper looper = GarbevanController
						.getMainActivity().getMainLooper();
				mHandler = new Handler(looper);
			} else {
				mHandler = new Handler();
			}
		}
		// A call made while the permit is held queues no extra run.
		if (mTrackFunnelSemaphore.tryAcquire()) {
			mHandler.post(mSynchronizeFunnelSteps);
		}
	}

	/**
	 * Send a report to Garbevan server. Developer can send an exception event or warning.
	 * Nothing is sent without an active session.
	 * 
	 * @param text Text of this event.
	 * @param level this event level
	 * @param listener a callback listener.
	 * @return IntrospectionReportTask, or null without an active session.
	 */
	public IntrospectionReportTask sendReport(
		String text, 
		String level, 
		ReportManagerListener listener
	) {
		IntrospectionReportTask task;

		// Without a session it returns null and nothing is queued.
		if (GarbevanCore.getInstance().hasActiveSession()) {

			HTTPService service = GarbevanController.getInstance().getHttpService();
			task = new IntrospectionReportTask(service, listener);

			List params = new ArrayList();
			String session = GarbevanController.getSessionID();
			params.add(
				new BasicNameValuePair("session", session)
			);
			params.add(
				new BasicNameValuePair("text", text)
			);
			params.add(
				new BasicNameValuePair("level", level)
			);

			task = (IntrospectionReportTask) task.execute(params);

		} else {
			task = null;
			PNLog.w(LogFilter.FUNNEL, "doesn't have active session");
		}
		return task;
	}

	public final void synchronizeFunnelSteps() {
		boolean hasNetwork = GarbevanController.getInstance().isConnectedToNetwork();
		// With no network nothing is posted; steps stay saved as unsent.
		if ( hasNetwork ) {
			sendUnsentFunnelSteps();
		}
	}

	/**
	 * Record the current Funnel Step internally.
	 * The step is saved as unsent and sent when connected to the network.
	 * 
	 * @param step name of the funnel step
	 * @param listener UserManagerListener
	 * @return true if the step was not saved before.
	 */
	public final boolean trackFunnel(
		String step, 
		UserManagerListener listener
	) {
		boolean accepted;
		GarbevanController controller = GarbevanController.getInstance();
		Context context = controller.getAppContext();
		User currentUser = controller.getCurrentUser();
		if (currentUser.hasSavedFunnelStep(context, step)) {
			PNLog.d(LogFilter.FUNNEL, step + " was already saved. ");
			accepted = false;
		} else {
			// Only the first listener given for a step is kept.
			if (!mTrackFunnelListener.containsKey(step)) {
				mTrackFunnelListener.put(step, listener);
			}
			// Saved before synchronizing so that the posted run finds the step.
			currentUser.saveFunnelState(context, step, User.FunnelState.UNSENT);
			synchronizeFunnelSteps();
			accepted = true;
		}
		return accepted;
	}

}
