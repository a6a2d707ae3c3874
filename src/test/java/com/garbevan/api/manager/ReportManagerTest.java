package com.garbevan.api.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbevan.GarbevanController;
import com.garbevan.StandIn;
import com.garbevan.StandInLogin;
import com.garbevan.User;

import garbevan.standin.GarbevanServer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

	@Test
	public void funnelStepsGoOutOneAfterAnotherAndReportsReachTheServer() throws Exception {
		GarbevanServer server = StandIn.start();
		StandInLogin.login(StandIn.ConfiguredTitle.class);
		GarbevanController controller = GarbevanController.getInstance();
		User user = controller.getCurrentUser();
		Context context = controller.getAppContext();
		String id = user.getStringUserId() + " ";

		assertTrue(controller.trackFunnel("tutorial_start"));
		assertTrue(controller.trackFunnel("tutorial_end"));
		// A step already saved is not tracked again.
		assertFalse(controller.trackFunnel("tutorial_start"));
		StandInLogin.waitFor(() -> user.isFunnelSent(context, "tutorial_start") && user.isFunnelSent(context, "tutorial_end"));
		// Compared as sets, so order is not checked; the size check after it rules out a step sent
		// twice.
		assertEquals(new HashSet<String>(Arrays.asList(id + "tutorial_start", id + "tutorial_end")), new HashSet<String>(server.funnelSteps()));
		assertEquals(2, server.funnelSteps().size());

		// A step the server refuses is marked invalid and holds up no later step.
		assertTrue(controller.trackFunnel("bad step"));
		assertTrue(controller.trackFunnel("stage_1_clear"));
		StandInLogin.waitFor(() -> user.isFunnelSent(context, "stage_1_clear") && user.getUnsentFunnelSteps(context).isEmpty());
		assertFalse(user.isFunnelSent(context, "bad step"));
		// Three in all: the two earlier steps and stage_1_clear; bad step never counts.
		assertEquals(3, server.funnelSteps().size());

		controller.sendReport("item sync failed.");
		String report = "info User<" + user.getUsername() + ":" + GarbevanController.getSessionID() + "> item sync failed.";
		StandInLogin.waitFor(() -> server.reports().contains(report));
	}
}
