package com.soldevel.zoombiefacebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
	/**
	 * The server handles requests on its own threads, so the list is safe to read while they
	 * append, and status is volatile.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<>();
	private volatile int status = 200;
	private HttpServer callback;
	private SharedPreferences reff;

	@Before
	public void installWithReferrer() throws Exception {
		callback = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		callback.createContext("/apps/callback.php", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		callback.start();
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dplay%26utm_medium%3Dbanner"));
		Editor.idle();
		reff = context.getSharedPreferences("REFF", Context.MODE_PRIVATE);
	}

	@After
	public void stopCallback() {
		callback.stop(0);
	}

	private void startAndWaitFor(int requests) throws Exception {
		new Editor();
		// Polls up to 100 times at 100 ms, about 10 s, then waits 300 ms more so that a surplus
		// request would also be counted and fail the equality.
		for (int i = 0; i < 100 && queries.size() < requests; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		assertEquals(requests, queries.size());
	}

	@Test
	public void reportsTheReferrerOnce() throws Exception {
		startAndWaitFor(1);
		assertEquals("id=utm_source%3Dplay%26utm_medium%3Dbanner", queries.get(0));
		assertTrue(reff.getBoolean("send", false));
		// The total stays at 1 because a second start sends nothing once "send" is true.
		startAndWaitFor(1);
	}

	@Test
	public void asksAgainAfterAnAnswerOtherThan200() throws Exception {
		status = 500;
		startAndWaitFor(1);
		assertFalse(reff.getBoolean("send", false));
		status = 200;
		// A 500 answer leaves "send" false, so the next start reports again and the total reaches
		// 2.
		startAndWaitFor(2);
		assertTrue(reff.getBoolean("send", false));
	}
}
