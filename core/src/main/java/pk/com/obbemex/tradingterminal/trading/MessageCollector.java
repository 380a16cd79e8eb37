package pk.com.obbemex.tradingterminal.trading;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import notification.INotification;

import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.messages.ClientDlgResponse;
import pk.com.obbemex.messages.FeedData;
import pk.com.obbemex.messages.ForgetPasswordResponse;
import pk.com.obbemex.messages.KseAnnouncementData;
import pk.com.obbemex.messages.KseAnnouncementResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.LoginRejection;
import pk.com.obbemex.messages.ProgramsResponse;
import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;

/**
 * Takes the messages the message servers send off the queue the links fill, on its own thread.
 * <ul>
 * <li>A LoginConfirmation puts the user's values in Resources and sets Resources.loginStatus;
 * a LoginRejection sets Resources.loginRejected and loginRejReason.</li>
 * <li>FeedData goes to Resources.feedQueue, for the feed, and nowhere else.</li>
 * <li>A ForgetPasswordResponse goes to Resources.respForgotPasswordResponse, the rows of a
 * ProgramsResponse to Resources.progResponse.</li>
 * <li>The rows of a KseAnnouncementResponse become AnnouncementItems in the repository's
 * allAnnouncements() (those whose id is not there yet), the rows of a ClientDlgResponse go to
 * allClientList().</li>
 * <li>A broadcast TextMessage is shown to the user: in a dialog when the sender asked for a
 * popup, else as a notification. The SMS texts (SMSMESSAGE;...) are the SMS views' own.</li>
 * </ul>
 * Every message but FeedData then goes on the repository's miscMessagesList(), whose observers
 * are the views. The dialogs waiting for a login or a reply wait on the UI thread, so nothing
 * here runs on the UI thread.
 */
public class MessageCollector implements Runnable {

	private static Log log = LogFactory.getLog(MessageCollector.class);

	private FIFOQueue queue;

	/** Starts taking the messages off a queue. */
	public MessageCollector(FIFOQueue queue) {
		this.queue = queue;
		Thread thread = new Thread(this, "MessageCollector");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		while (true) {
			Object message = queue.remove();
			if (message == null)
				return;
			try {
				handle(message);
			} catch (Exception e) {
				log.error("Unable to handle " + message, e);
			}
		}
	}

	private void handle(Object message) {
		if (message instanceof FeedData) {
			if (Resources.feedQueue != null)
				Resources.feedQueue.add(message);
			return;
		}
		if (message instanceof LoginConfirmation) {
			LoginConfirmation confirmation = (LoginConfirmation) message;
			Resources.userType = confirmation.getUserType();
			Resources.userId = confirmation.getUserId();
			Resources.traderId = confirmation.getTraderId();
			Resources.clientId = confirmation.getClientId();
			Resources.trnCode = confirmation.getTrnCode();
			Resources.systemDate = confirmation.getSystemDate();
			Resources.exchangeNames = confirmation.getExchangeNames();
			Resources.exchangeCodes = confirmation.getExchangeCodes();
			Resources.marketTypes = confirmation.getMarketTypes();
			Resources.regMarketCode = confirmation.getRegMarketCode();
			Resources.systemClient = confirmation.getSystemClient();
			Resources.clientGroups = confirmation.getClientGroups();
			Resources.finDataUserName = confirmation.getFinDataUserName();
			Resources.finDataPassword = confirmation.getFinDataPassword();
			Resources.finDataIP = confirmation.getFinDataIP();
			Resources.finDataClient = confirmation.getFinDataClient();
			Resources.finDataUrl = confirmation.getFinDataUrl();
			Resources.refDataComplete = true;
			Resources.loginStatus = true;
			log.info("Logged in as " + Resources.userId);
		} else if (message instanceof LoginRejection) {
			Resources.loginRejReason = ((LoginRejection) message).getReason();
			Resources.loginRejected = true;
			log.info("Login rejected : " + Resources.loginRejReason);
		} else if (message instanceof ForgetPasswordResponse) {
			Resources.respForgotPasswordResponse = (ForgetPasswordResponse) message;
		} else if (message instanceof ProgramsResponse) {
			Resources.progResponse = ((ProgramsResponse) message).getRows();
		} else if (message instanceof KseAnnouncementResponse) {
			KseAnnouncementData[] rows = ((KseAnnouncementResponse) message).getRows();
			ObservableList<AnnouncementItem> announcements = CorePlugin.getRepository().allAnnouncements();
			for (int i = 0; rows != null && i < rows.length; i++) {
				if (!contains(announcements, rows[i].getId()))
					announcements.add(new AnnouncementItem(rows[i].getId(), rows[i].getTitle(), rows[i].getUrl(),
							rows[i].getSource(), rows[i].getDate()));
			}
		} else if (message instanceof ClientDlgResponse) {
			ClientDlgInfo[] rows = ((ClientDlgResponse) message).getRows();
			for (int i = 0; rows != null && i < rows.length; i++)
				CorePlugin.getRepository().allClientList().add(rows[i]);
		} else if (message instanceof TextMessage) {
			show((TextMessage) message);
		}
		CorePlugin.getRepository().miscMessagesList().add(message);
	}

	private void show(final TextMessage message) {
		if (message.getText() == null || message.getText().startsWith("SMSMESSAGE;"))
			return;
		if (message.isPopup()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(null, "Message", message.getText());
				}
			});
		} else {
			CorePlugin.getDefault().triggerNofication(new INotification() {
				public String getTitle() {
					return "Message";
				}

				public String getMessage() {
					return message.getText();
				}
			});
		}
	}

	private boolean contains(ObservableList<AnnouncementItem> announcements, String id) {
		for (int i = 0; i < announcements.size(); i++) {
			if (announcements.get(i).getId().equals(id))
				return true;
		}
		return false;
	}
}
