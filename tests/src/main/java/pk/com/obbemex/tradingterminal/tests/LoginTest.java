package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.kseServer.LinkHandler;
import pk.com.obbemex.tradingterminal.kseServer.LoginDialog;
import pk.com.obbemex.tradingterminal.kseServer.Messages;

/**
 * The login, through LoginDialog as the program opens it once the window is open: the checks,
 * the server's refusals, the forgotten password, a server that never answers, the request for an
 * account and, last, a good login that the later tests rely on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	private static Shell loginDialog() {
		return UI.shell(Messages.LoginDialog_Caption);
	}

	/** Opens the login dialog again, as the trading provider does while nobody is logged in. */
	private static void reopenLogin(Shell closed) {
		UI.waitFor("the login dialog to close", () -> !UI.isOpen(closed));
		UI.async(() -> LinkHandler.getInstance().init());
	}

	@Test
	public void a_emptyUserIdIsRefused() {
		Shell dialog = loginDialog();
		UI.submit(dialog, "", "ADMIN");
		assertEquals("Please enter your user Id.", UI.closeMessage("Application Login"));
		assertTrue(UI.isOpen(dialog));
	}

	@Test
	public void b_wrongPasswordShowsTheServersReasonAndBlocksOnTheThird() {
		Shell dialog = loginDialog();
		UI.submit(dialog, "CLIENT2", "WRONG");
		assertTrue(UI.closeMessage("Login Dialog").contains("1 of 3"));
		UI.submit(dialog, "CLIENT2", "WRONG");
		UI.closeMessage("Login Dialog");
		UI.submit(dialog, "CLIENT2", "WRONG");
		assertTrue(UI.closeMessage("Login Dialog").contains("blocked"));
		UI.submit(dialog, "CLIENT2", "CLIENT2");
		assertTrue(UI.closeMessage("Login Dialog").contains("blocked"));
		assertFalse(Resources.loginStatus);
		assertTrue(UI.isOpen(dialog));
	}

	@Test
	public void c_forgotPasswordSendsTheRequestAndShowsTheRemarks() {
		Shell login = loginDialog();
		UI.send(UI.find(login, Link.class, 0), SWT.Selection);
		UI.waitFor("the login dialog to close", () -> !UI.isOpen(login));
		Shell dialog = UI.shell(Messages.LoginDialog_Caption);
		UI.type(UI.text(dialog, 0), "TRADER1");
		assertEquals("Please enter your email address.", UI.press(dialog, "Submit", "Forgot Password"));

		UI.type(UI.text(dialog, 1), "trader1@broker-one.example");
		Resources.ipWebServicePath = "http://localhost:1/ip"; // an IP web service that cannot be reached
		try {
			assertTrue(UI.press(dialog, "Submit", "Invalid Format").endsWith("= null"));
		} finally {
			Resources.ipWebServicePath = "";
		}
		String remarks = UI.press(dialog, "Submit", "Information");
		assertTrue(remarks, remarks.toLowerCase().contains("trader1@broker-one.example"));
		reopenLogin(dialog);
	}

	/** A server that takes the connection but never answers: the login and the forgotten password give up in time. */
	@Test
	public void c_serverThatNeverAnswersFailsTheLoginAndTheForgottenPasswordInTime() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			UI.close(loginDialog());
			CorePlugin.closeSockets(); // the link the forgotten password opened
			UI.async(() -> new LoginDialog(new String[] { "Silent:localhost:" + silent.getLocalPort() }).open());
			Shell login = loginDialog();
			UI.submit(login, "ADMIN", "ADMIN");
			assertEquals("The server did not answer the login. Please try again.", UI.closeMessage("Login Dialog"));
			UI.send(UI.find(login, Link.class, 0), SWT.Selection);
			UI.waitFor("the login dialog to close", () -> !UI.isOpen(login));
			Shell dialog = UI.shell(Messages.LoginDialog_Caption);
			UI.type(UI.text(dialog, 0), "TRADER1");
			UI.type(UI.text(dialog, 1), "trader1@broker-one.example");
			assertEquals("The server did not answer. Please try again.", UI.press(dialog, "Submit", "Forgot Password"));
			UI.close(dialog);
			reopenLogin(dialog);
		}
	}

	@Test
	public void d_requestForAccountRegistersThroughTheWebService() {
		Shell login = loginDialog();
		UI.press(UI.button(login, "Request for Account"));
		Shell dialog = UI.shell("Client Registration");
		Button register = UI.button(dialog, "Register");
		assertFalse(UI.sync(register::isEnabled));
		UI.type(UI.text(dialog, 0), "Ali Raza");
		UI.type(UI.text(dialog, 1), "03001122333");
		UI.type(UI.text(dialog, 2), "ali@example.com");
		assertTrue(UI.sync(register::isEnabled));
		UI.press(register);
		String answer = UI.closeMessage("User Registration");
		assertTrue(answer, answer.contains("Ali Raza"));
		UI.close(dialog);
		reopenLogin(dialog);
	}

	/** A good login, with the server's address from the IP web service. */
	@Test
	public void e_goodLoginThroughTheIpWebServiceClosesTheDialog() {
		Shell dialog = loginDialog();
		CorePlugin.closeSockets(); // the link the forgotten password opened
		Resources.ipWebServicePath = "http://localhost:" + UI.WEB_PORT + "/ip";
		try {
			UI.submit(dialog, "ADMIN", "ADMIN");
			UI.waitFor("the login dialog to close", () -> !UI.isOpen(dialog));
		} finally {
			Resources.ipWebServicePath = "";
		}
		assertTrue(Resources.loginStatus);
		assertEquals("ADMIN", Resources.userName);
		assertEquals("localhost:" + UI.SERVER_PORT, Resources.clientLinks.get("ADMIN"));
	}
}
