/*
 * Drives the admin user screens against the test server: user management and the older user
 * listing, the Generate User and Upload Users dialogs, user remarks, feedback and client profiles.
 * Form checks are tested in the order the form makes them, by pressing a button with one more
 * field filled each time and matching the message shown. Results are confirmed from the server's
 * side, either by fetching the table again with refetch or by logging in on a second terminal with
 * canLogIn, which passes the user id as both constructor arguments. Tests that switch to TRADER1
 * log back in as ADMIN in finally.
 */
package pk.com.obbemex.tradingterminal.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.LoginRejection;
import pk.com.obbemex.tradingterminal.core.Resources;

/**
 * Issue 7, logged in as ADMIN: user management and the older user listing, generating and
 * uploading users, user remarks, feedback and client profiles.
 */
public class AdminUsersTest {

	private static final String VIEWS = "pk.com.obbemex.tradingterminal.admin.views.";

	/** Sets the date of the Calendar popup the "Set Date" button opens, days from today, and presses OK. */
	private static void setDate(Shell dialog, int days) {
		UI.press(UI.button(dialog, "Set Date"));
		Shell calendar = UI.shell("Calendar");
		UI.exec(() -> {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, days);
			// Calendar.MONTH and DateTime.setDate both count months from 0, so the month is passed
			// on as it is; days -1 gives yesterday, which Generate User refuses.
			UI.find(calendar, DateTime.class, 0).setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		});
		UI.press(UI.button(calendar, "OK"));
	}

	/** Logs in on a second terminal and says whether the server confirmed the login. */
	private static boolean canLogIn(String user) {
		Terminal terminal = new Terminal(user, user);
		try {
			Object answer = terminal.next(Object.class);
			// The first message after connecting must be a confirmation or a rejection; anything
			// else fails the test.
			assertTrue(answer.toString(), answer instanceof LoginConfirmation || answer instanceof LoginRejection);
			return answer instanceof LoginConfirmation;
		} finally {
			// Closed either way, so no second session outlives the check.
			terminal.close();
		}
	}

	/** Empties the table and presses Fetch Users, for the server's rows again. */
	private static void refetch(Composite view, Table table) {
		// Emptied first so that a wait on the rows sees only what the server sends back, not the
		// rows from before.
		UI.exec(table::removeAll);
		UI.press(UI.button(view, "Fetch Users"));
	}

	@Test
	public void userManagementFetchesAtOpenEditsAndUpdates() {
		Composite shell = UI.control(UI.show(VIEWS + "UserManagementView"));
		try {
			Table table = UI.find(shell, Table.class, 0);
			UI.select(table, "ADMIN");
			// ADMIN is found first, proving the fetch at open; the selection is then cleared to
			// test Edit with no row selected.
			UI.exec(table::deselectAll);
			assertTrue(UI.press(shell, "Edit Selected Row", "Invalid Selection").startsWith("Select a row first."));

			UI.select(table, "CLIENT1|");
			UI.press(UI.button(shell, "Edit Selected Row"));
			// Text 3 holds the user id once the row is in the form.
			UI.waitFor("the row in the form", () -> UI.sync(UI.text(shell, 3)::getText).equals("CLIENT1"));
			UI.type(UI.text(shell, 10), "abc");
			// A non-numeric value in text 10 must be refused.
			assertTrue(UI.press(shell, "Update", "Invalid Parameters").startsWith("Invalid Parameters Specified."));
			UI.type(UI.text(shell, 10), "35");
			UI.type(UI.text(shell, 12), "15");
			assertEquals("User details updated", UI.press(shell, "Update", "Details Updated"));
			refetch(shell, table);
			// The row must end with 35.0 and 15.0 as typed, and 10.0 for the value left unchanged;
			// the amounts are shown as decimals.
			UI.waitFor("the server's new margins", () -> UI.rows(table).stream()
					.anyMatch(r -> r.startsWith("CLIENT1|") && r.endsWith("|35.0|10.0|15.0|")));
		} finally {
			UI.hide(VIEWS + "UserManagementView");
		}
	}

	@Test
	public void userListingFetchesAndUpdates() {
		Composite shell = UI.control(UI.show(VIEWS + "UserListingView"));
		try {
			Table table = UI.find(shell, Table.class, 0);
			// Before any fetch the table is empty, so Edit has no row.
			assertEquals("Select a row first", UI.press(shell, "Edit Selected Row", "Invalid Selection"));
			UI.press(UI.button(shell, "Fetch Users"));
			UI.select(table, "CLIENT2|");
			UI.press(UI.button(shell, "Edit Selected Row"));
			UI.type(UI.text(shell, 2), "BILAL A");
			assertEquals("User Details Updated", UI.press(shell, "Update", "Details Updated"));
			refetch(shell, table);
			// Fetched again, the row must carry the new name.
			UI.select(table, "CLIENT2|BILAL A|");
		} finally {
			UI.hide(VIEWS + "UserListingView");
		}
	}

	/** Its checks in their order, then a student who can log in, and a user id already taken. */
	@Test
	public void generateUserChecksItsFieldsAndTheServerCreatesTheUser() {
		Resources.progResponse = null; // as before the first ProgramsResponse: the dialog waits for its own
		UI.menu("Admin", "Generate User...");
		Shell dialog = UI.shell("Generate User View");
		try {
			Combo type = UI.find(dialog, Combo.class, 0);
			UI.waitFor("the programs", () -> UI.sync(() -> UI.find(dialog, Combo.class, 1).getItemCount()) == 2);
			// The default type is Teacher, for which the cash deposit field is disabled.
			assertEquals("Teacher", UI.sync(type::getText));
			assertFalse(UI.sync(UI.text(dialog, 2)::isEnabled));
			UI.exec(() -> {
				type.select(1);
				// select does not fire Selection by itself, so the event is sent to make the form
				// react to the type change.
				type.notifyListeners(SWT.Selection, new Event());
			});
			assertTrue(UI.sync(UI.text(dialog, 2)::isEnabled));

			assertEquals("UserId cannot be blank", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 0), "student7");
			// The user id is turned to upper case as it is typed.
			assertEquals("STUDENT7", UI.sync(UI.text(dialog, 0)::getText));
			assertEquals("Name cannot be blank", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 1), "Sana Raza");
			// An empty deposit gives the zero message; a typed 0 gets past this check and is only
			// refused later as an invalid amount.
			assertEquals("Opening cash deposit cannot be zero", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 2), "0");
			assertEquals("Please Enter User Expiry Date", UI.press(dialog, "Generate", "Not Allowed"));
			setDate(dialog, -1);
			// A past date is refused at the calendar, which stays open and is closed here.
			assertEquals("Invalid Date", UI.closeMessage("Not Allowed"));
			UI.close(UI.shell("Calendar"));
			setDate(dialog, 30);
			assertEquals("Interest Rate cannot be blank", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 3), "12");
			assertEquals("Please enter some valid amount", UI.press(dialog, "Generate", "Invalid Amount"));
			UI.type(UI.text(dialog, 2), "25000");
			assertEquals("New User has been created Successfully", UI.press(dialog, "Generate", "User Creation"));
			// A created user clears the form.
			assertEquals("", UI.sync(UI.text(dialog, 0)::getText));
			assertTrue(canLogIn("STUDENT7"));

			UI.type(UI.text(dialog, 0), "STUDENT7");
			UI.type(UI.text(dialog, 1), "Sana Raza");
			UI.type(UI.text(dialog, 2), "25000");
			UI.type(UI.text(dialog, 3), "12");
			setDate(dialog, 30);
			// Generating the same id again must be refused by the server.
			assertTrue(UI.press(dialog, "Generate", "User Creation").contains("STUDENT7 already exists"));
		} finally {
			UI.close(dialog, "Cancel");
		}
	}

	@Test
	public void uploadUsersChecksItsFieldsAndTheServerCreatesTheFilesUsers() throws Exception {
		File file = File.createTempFile("users", ".csv");
		// Two user lines and one line that is not a user, which must not stop the import.
		Files.writeString(file.toPath(), "ALI,Ali Raza\nSARA,Sara Khan\nnot a user\n");
		UI.menu("Admin", "Upload Users...");
		Shell dialog = UI.shell("Upload Users");
		try {
			UI.waitFor("the programs", () -> UI.sync(() -> UI.find(dialog, Combo.class, 0).getItemCount()) == 2);
			assertEquals("Opening cash deposit cannot be zero", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 0), "10000");
			assertEquals("Interest Rate cannot be blank", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 1), "8");
			assertEquals("Post Fix cannot be blank", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 2), "ab");
			assertEquals("Post Fix must be of 4 characters", UI.press(dialog, "Generate", "Not Allowed"));
			UI.type(UI.text(dialog, 2), "x001");
			assertEquals("Please select a File", UI.press(dialog, "Generate", "Not Allowed"));
			// Text 4 holds the file path; text 3 is left as it is.
			UI.type(UI.text(dialog, 4), file.getPath());
			assertEquals("Please Enter User Expiry Date", UI.press(dialog, "Generate", "Not Allowed"));
			setDate(dialog, 10);
			assertEquals("New User has been created Successfully", UI.press(dialog, "Generate", "User Creation"));
			// Each user id is the file's id followed by the post fix in upper case: ALI and x001
			// give ALIX001.
			assertTrue(canLogIn("ALIX001"));
			assertTrue(canLogIn("SARAX001"));
		} finally {
			UI.close(dialog, "Cancel");
			// The temporary file is deleted even when a check fails.
			file.delete();
		}
	}

	/** As TRADER1 on a fresh login: the first Fetch waits for the programs and asks for the trader's remarks alone. */
	@Test
	public void userRemarksFetchesTheRemarksBetweenTheDates() {
		UI.login("TRADER1");
		Composite shell = UI.control(UI.show(VIEWS + "UserRemarks"));
		try {
			// The From field opens on today's date, which is reused below.
			String today = UI.sync(UI.text(shell, 0)::getText);
			UI.type(UI.text(shell, 0), "31/02/2020");
			assertEquals("Invalid From Date", UI.press(shell, "Fetch", "Not Allowed"));
			UI.type(UI.text(shell, 0), today);
			UI.type(UI.text(shell, 1), "tomorrow");
			// The To date is checked after the From date.
			assertEquals("Invalid To Date", UI.press(shell, "Fetch", "Not Allowed"));
			UI.type(UI.text(shell, 1), today);
			UI.press(UI.button(shell, "Fetch"));
			Table table = UI.find(shell, Table.class, 0);
			assertTrue(UI.select(table, "CLIENT1|").endsWith("The order window should remember the last symbol.|"));
			String rows = UI.rows(table).toString();
			// Remarks of other users must not appear for TRADER1, nor the remark Charts load
			// slowly.
			assertFalse(rows, rows.contains("Charts load slowly") || rows.contains("CLIENT2") || rows.contains("ADMIN"));
		} finally {
			UI.hide(VIEWS + "UserRemarks");
			UI.login("ADMIN");
		}
	}

	@Test
	public void feedbackRefusesEmptyAndSlangCommentsAndTheServerKeepsIt() {
		UI.menu("Admin", "Feedback...");
		Shell dialog = UI.shell("User Feedback");
		try {
			assertEquals("Please Give Your Feedback", UI.press(dialog, "Submit", "Not Allowed"));
			UI.type(UI.text(dialog, 0), "What a bullshit chart");
			// A comment holding a listed word is refused with a message about slang words.
			assertTrue(UI.press(dialog, "Submit", "Not Allowed").contains("slang words"));
			UI.type(UI.text(dialog, 0), "The news ticker is very useful");
			assertTrue(UI.press(dialog, "Submit", "Confirmation").startsWith("Thank you. Your feedback has been received"));
			// Submitted feedback clears the text.
			assertEquals("", UI.sync(UI.text(dialog, 0)::getText));
		} finally {
			UI.close(dialog, "Cancel");
		}
	}

	/** Ordinary words that hold a listed word (class, password, Bangalore) are no slang. */
	@Test
	public void feedbackTakesOrdinaryWordsThatHoldAListedWord() {
		UI.menu("Admin", "Feedback...");
		Shell dialog = UI.shell("User Feedback");
		try {
			// Each of these words holds a listed word, yet the feedback must be accepted.
			UI.type(UI.text(dialog, 0), "The password field of the Bangalore class");
			assertTrue(UI.press(dialog, "Submit", "Confirmation").startsWith("Thank you. Your feedback has been received"));
		} finally {
			UI.close(dialog, "Cancel");
		}
	}

	/** A file that cannot be read: no import is sent and the form keeps its values. */
	@Test
	public void uploadUsersSendsNothingWhenTheFileCannotBeRead() {
		String path = new File("no-such-users.csv").getAbsolutePath();
		UI.menu("Admin", "Upload Users...");
		Shell dialog = UI.shell("Upload Users");
		try {
			UI.waitFor("the programs", () -> UI.sync(() -> UI.find(dialog, Combo.class, 0).getItemCount()) == 2);
			UI.type(UI.text(dialog, 0), "10000");
			UI.type(UI.text(dialog, 1), "8");
			UI.type(UI.text(dialog, 2), "x002");
			UI.type(UI.text(dialog, 4), path);
			setDate(dialog, 10);
			// The error must end with the path that could not be read, and the path field keeps
			// it.
			assertTrue(UI.press(dialog, "Generate", "Invalid File").endsWith(path));
			assertEquals(path, UI.sync(UI.text(dialog, 4)::getText));
		} finally {
			UI.close(dialog, "Cancel");
		}
	}

	@Test
	public void clientProfileFillsTheFormOrShowsTheServersError() {
		Composite shell = UI.control(UI.show(VIEWS + "ClientProfile"));
		try {
			assertEquals("Please Enter Client Code", UI.press(shell, "Fetch", "Inavlid Parameters"));
			// The code is typed in lower case and must still find the client.
			UI.type(UI.text(shell, 0), "c001");
			UI.press(UI.button(shell, "Fetch"));
			UI.waitFor("the profile", () -> UI.texts(shell, Text.class).contains("|Ayesha Khan|"));
			String form = UI.texts(shell, Text.class);
			assertTrue(form, form.contains("|CDC-1001|") && form.contains("|Full|") && form.contains("|Tariq Trader|")
					&& form.contains("|Meezan Bank|"));
			UI.type(UI.text(shell, 0), "C999");
			UI.press(UI.button(shell, "Fetch"));
			// An unknown code gets the server's error, which names the code.
			assertTrue(UI.closeMessage("ERROR").contains("C999"));
		} finally {
			UI.hide(VIEWS + "ClientProfile");
		}
	}

	/** Only the DC edited, and another row selected before Update: the server takes it, shown in the edited user's row alone. */
	@Test
	public void userListingSendsTheDcAndUpdatesTheEditedRow() {
		Composite shell = UI.control(UI.show(VIEWS + "UserListingView"));
		try {
			Table table = UI.find(shell, Table.class, 0);
			UI.press(UI.button(shell, "Fetch Users"));
			UI.select(table, "CLIENT1|");
			UI.press(UI.button(shell, "Edit Selected Row"));
			// Text 5 holds the DC; it is the only field changed.
			UI.type(UI.text(shell, 5), "Y");
			// Another row is selected before Update, and its text is kept to compare after.
			String admin = UI.select(table, "ADMIN|");
			assertEquals("User Details Updated", UI.press(shell, "Update", "Details Updated"));
			// The ADMIN row must be unchanged: the update goes to the edited user, not to the
			// selected row.
			assertTrue(UI.rows(table).contains(admin));
			refetch(shell, table);
			UI.waitFor("the server's DC", () -> UI.rows(table).stream()
					.anyMatch(r -> r.startsWith("CLIENT1|") && r.split("\\|")[6].equals("Y")));
		} finally {
			UI.hide(VIEWS + "UserListingView");
		}
	}

	@Test
	public void userManagementSortsTheAmountsAsNumbers() {
		Composite shell = UI.control(UI.show(VIEWS + "UserManagementView"));
		try {
			Table table = UI.find(shell, Table.class, 0);
			UI.select(table, "CLIENT2|");
			for (int click = 0; click < 2; click++)
				assertTrue(UI.rows(table).toString(), UI.sortedAsShown(table, 3, Comparator.comparingDouble(Double::parseDouble)));
		} finally {
			UI.hide(VIEWS + "UserManagementView");
		}
	}

	/** An update shows in the rows the filter reads again, and a mixed-case password comes back as typed. */
	@Test
	public void userManagementKeepsTheUpdatedValuesAndThePassword() {
		Composite shell = UI.control(UI.show(VIEWS + "UserManagementView"));
		try {
			Table table = UI.find(shell, Table.class, 0);
			// The first round sets the mixed-case password Bilal.9 and 12 in text 11; the second
			// restores CLIENT2 and 10.
			for (String[] edit : new String[][] { { "Bilal.9", "12" }, { "CLIENT2", "10" } }) {
				UI.select(table, "CLIENT2|");
				UI.press(UI.button(shell, "Edit Selected Row"));
				UI.waitFor("the row in the form", () -> UI.sync(UI.text(shell, 3)::getText).equals("CLIENT2"));
				if (edit[1].equals("10"))
					assertEquals("Bilal.9", UI.sync(UI.text(shell, 5)::getText));
				UI.type(UI.text(shell, 5), edit[0]);
				UI.type(UI.text(shell, 11), edit[1]);
				assertEquals("User details updated", UI.press(shell, "Update", "Details Updated"));
				UI.type(UI.text(shell, 1), "CLIENT2");
				// After filtering by CLIENT2, the first filtered row must end with the new value
				// and 12.5, e.g. "|12.0|12.5|".
				assertTrue(UI.rows(table).toString(), UI.rows(table, 1).get(0).endsWith("|" + edit[1] + ".0|12.5|"));
				refetch(shell, table);
			}
		} finally {
			UI.hide(VIEWS + "UserManagementView");
		}
	}

	/** As ADMIN: the remarks of several users, in the order the header's arrow shows. */
	@Test
	public void userRemarksSortsAsItsHeaderShows() {
		Composite shell = UI.control(UI.show(VIEWS + "UserRemarks"));
		try {
			Calendar from = Calendar.getInstance();
			// Five days back, so that the remarks of several users are fetched.
			from.add(Calendar.DATE, -5);
			UI.type(UI.text(shell, 0), new SimpleDateFormat("dd/MM/yyyy").format(from.getTime()));
			UI.press(UI.button(shell, "Fetch"));
			Table table = UI.find(shell, Table.class, 0);
			UI.waitFor("the remarks", () -> UI.rows(table).size() > 1);
			// Column 2 is checked twice in a row after column 0.
			for (int column : new int[] { 0, 2, 2 })
				assertTrue(UI.rows(table).toString(), UI.sortedAsShown(table, column, Comparator.naturalOrder()));
		} finally {
			UI.hide(VIEWS + "UserRemarks");
		}
	}
}
