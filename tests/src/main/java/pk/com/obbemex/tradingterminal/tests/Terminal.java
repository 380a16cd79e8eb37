package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pk.com.obbemex.messages.LoginMessage;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;

/**
 * A second terminal for the tests: a plain link to the stand-in server, outside the workbench,
 * that logs in as another user and keeps what the server sends it.
 */
class Terminal {

	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	private final TCPLink link = new TCPLink(new FIFOQueue() {
		public synchronized void add(Object o) {
			received.add(o);
		}
	});

	/** Connects and sends the login; the answer is the first message {@link #next} finds. */
	Terminal(String user, String password) {
		if (!link.initTcpLink("localhost", String.valueOf(UI.SERVER_PORT)))
			fail("no link to the server");
		link.writeData(new LoginMessage(user, password, "", -1, 0, true, LoginMessage.ECLIPSE_TERMINAL));
	}

	/** Waits for the next message of the type, skipping others (e.g. the feed). */
	<T> T next(Class<T> type) {
		long end = System.currentTimeMillis() + 20000;
		try {
			for (Object o; (o = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
				if (type.isInstance(o))
					return type.cast(o);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw new AssertionError("no " + type.getSimpleName() + " reached the second terminal");
	}

	boolean isConnected() {
		return link.isConnected();
	}

	void close() {
		link.closeTCPLink();
	}
}
