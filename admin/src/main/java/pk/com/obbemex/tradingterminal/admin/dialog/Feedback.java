/*
 * A JFace dialog that collects a feedback comment of up to 350 characters and an optional file
 * attachment, checks both, and sends them to the server as a FeedbackRequest. The constructor
 * subscribes the dialog to the repository's misc messages list, and cancelPressed and close
 * unsubscribe it. createDialogArea creates the one request object: importFile puts the attachment
 * and file type on it, and okPressed adds trader, user, date and comment before writing it. The
 * server's FeedbackResponse comes back later through itemAdded, which updates the status label and
 * clears the attachment when the response reports success.
 */
package pk.com.obbemex.tradingterminal.admin.dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pk.com.obbemex.messages.FeedbackRequest;
import pk.com.obbemex.messages.FeedbackResponse;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.Utility;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;

public class Feedback extends Dialog implements ICollectionObserver {
    Text txtComments;
    String userComments = null;
    private Text txtFileName;
    private Logger logger = Logger.getLogger(Feedback.class);
    private FileDialog fd;
    /**
     * Reused across submissions. After a send the attachment stays on it until a successful
     * FeedbackResponse clears it in itemAdded.
     */
    private FeedbackRequest feedBackReq;

    // Shows the submission status to the user
    private Label statusLabel;

    public Feedback() {
        super(Display.getDefault().getActiveShell());
        // Subscribes so that itemAdded receives server replies. Without the unsubscribe in
        // cancelPressed and close, the list would keep referring to a disposed dialog.
        CorePlugin.getRepository().miscMessagesList().addCollectionObserver(this);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayout(new GridLayout());
        // OK_ID sends the Submit button to okPressed. Neither button is the default button, so
        // pressing Enter does not submit.
        this.createButton(parent, IDialogConstants.OK_ID, "Submit", false);
        this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(area, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout grid = new GridLayout();
        composite.setLayout(grid);
        Label label = new Label(composite, SWT.NULL);
        label.setText("Please submit your Feedback");

        Label limitLabel = new Label(composite, SWT.NONE);
        String limitStr = "* Maximum limit is 350 characters. Provide * Userid * Email";
        // The LUMS product also asks for a batch. The check compares PRODUCT_NAME to
        // ProductNames.LUMS by reference.
        if (Resources.PRODUCT_NAME != null && Resources.PRODUCT_NAME == ProductNames.LUMS) {
            limitStr = "* Maximum limit is 350 characters. Provide * Userid * Batch * Email";
        }
        limitLabel.setText(limitStr);
        Color clr = new Color(parent.getDisplay(), 255, 0, 0);
        limitLabel.setForeground(clr);

        txtComments = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        txtComments.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
        // Matches the 350-character limit stated in the red label above, so the text box refuses
        // input past that length.
        txtComments.setTextLimit(350);

        // Feedback attachment row
        Composite compositeFile = new Composite(composite, SWT.NONE);
        compositeFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Five columns: the file name field spans four and the Open button takes the fifth.
        compositeFile.setLayout(new GridLayout(5, false));
        // A separate child shell of the dialog's shell, used only as the parent of the FileDialog
        // opened by importFile.
        final Shell shell = new Shell(composite.getShell());
        // The request exists only once this method has run, so importFile and okPressed rely on
        // the dialog area having been created first.
        feedBackReq = new FeedbackRequest();
        txtFileName = new Text(compositeFile, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 4;
        txtFileName.setLayoutData(data);

        Button open = new Button(compositeFile, SWT.PUSH);
        open.setText("Open...");
        open.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                try {
                    importFile(shell);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        GridData statusGridData = new GridData();
        statusGridData.grabExcessHorizontalSpace = false;
        statusGridData.horizontalSpan = 1;
        statusGridData.widthHint = 343;
        statusGridData.heightHint = 20;
        statusLabel = new Label(composite, SWT.NONE);
        statusLabel.setLayoutData(statusGridData);
        return area;
    }

    // Lets the user pick a file from the system to attach to the feedback.
    protected void importFile(Shell sh) throws IOException {
        fd = new FileDialog(sh, SWT.OPEN);
        fd.setText("Select Feed Back Attachment");
        // Entries pair by index with filterNames. The check below matches the chosen file's
        // extension against filterNames, not these patterns. For example, "report.PDF" gives
        // "PDF", which matches "pdf" ignoring case, while "data.zip" gives "zip", which matches
        // nothing and shows "Not Allowed".
        String[] filterExt = {"*.*", "*.jpg", "*.png", "*.txt", "*.doc", ".rtf", "*.csv", "*.jpeg", "*.gif", "*.pdf"};
        String[] filterNames = {"All files", "jpg", "png", "txt", "doc", "rtf", "csv", "jpeg", "gif", "pdf"};

        fd.setFilterExtensions(filterExt);
        fd.setFilterNames(filterNames);
        String filePath = fd.open();
        if (filePath != null) {
            try {

                File importFile = new File(filePath);
                if (importFile != null && importFile.exists()) {
                    String fileName = importFile.getName();
                    int dotIndex = fileName.lastIndexOf('.');
                    // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no
                    // dot gives "", and that leads to the "No File found in System!" message.
                    String fileExt = (dotIndex >= 0) ? fileName.substring(dotIndex + 1) : "";
                    boolean found = false;
                    if (!"".equalsIgnoreCase(fileExt)) {
                        for (String element : filterNames) {
                            if (element.equalsIgnoreCase(fileExt)) {
                                found = true;
                                txtFileName.setText(filePath);
                                int fileLength;
                                // The buffer is sized from the file length cast to int, and the
                                // whole file is read into memory.
                                fileLength = (int) importFile.length();
                                byte[] bytes = new byte[fileLength];
                                try (InputStream inputStreamFile = new FileInputStream(importFile)) {
                                    inputStreamFile.read(bytes);
                                }
                                // The MIME prefix is always "image/", whatever the extension, so
                                // "notes.TXT" is sent as "image/txt".
                                feedBackReq.setFileType("image/" + fileExt.toLowerCase());
                                feedBackReq.setAttachment(bytes);
                                // Stops at the first matching name. The file name field and the
                                // request are set only on a match.
                                break;
                            }
                        }
                        if (!found) {
                            MessageDialog.openInformation(null, "Not Allowed",
                                    "Invalid File Extension: " + fileExt);
                        }
                    } else {
                        MessageDialog.openInformation(null, "Alert", "No File found in System!");
                    }
                }
            } catch (FileNotFoundException e) {
                // Only FileNotFoundException is handled here. Other IOExceptions propagate to the
                // Open button's listener, which prints the stack trace.
                logger.error("File not found. ");
            }
        }

    }

    /**
     * Accepts any non-empty text, including text that is only spaces, and shows a message and
     * returns false when the box is empty.
     */
    public boolean fieldValidation() {
        if (txtComments != null && !txtComments.getText().equals("")) {
            return true;
        } else {
            MessageDialog.openInformation(null, "Not Allowed", "Please Give Your Feedback");
            return false;
        }
    }

    /**
     * Returns false and shows a message at the first listed phrase found in msg, otherwise true.
     * Each phrase is matched literally, ignoring case, and only when no word character touches it
     * on either side. So "Ass" does not match inside "class", because "l" comes before it.
     * Multi-word entries need the exact spacing, and an entry with a trailing tab needs that tab
     * in the text.
     */
    public boolean feedbackValidation(String msg) {
        ArrayList<String> words = new ArrayList<String>();
        words.add("Ass");
        words.add("Bum");
        words.add("Arsehole");
        words.add("Butthole");
        words.add("Ass boy");
        words.add("Assfuck");
        words.add("Asswipe");
        words.add("Bang");
        words.add("Bastard");
        words.add("Berk");
        words.add("Biatch");
        words.add("Bitch");
        words.add("bloody hell");
        words.add("blow job");
        words.add("BOB");
        words.add("Boob");
        words.add("Buns");
        words.add("Cock");
        words.add("Cocksmoker");
        words.add("Cocksucker");
        words.add("Cum");
        words.add("Dick");
        words.add("Dork");
        words.add("Shit");
        words.add("Finger fuck");
        words.add("Fist fuck");
        words.add("French kiss");
        words.add("Fuck around");
        words.add("Fuck off\t");
        words.add("cockknoker");
        words.add("dickhole");
        words.add("dumshit");
        words.add("dildo");
        words.add("dickface");
        words.add("fuckin");
        words.add("gayass");
        words.add("gay");
        words.add("kooch");
        words.add("motherfucker");
        words.add("motherfucking");
        words.add("munging");
        words.add("pussylicking");
        words.add("queer");
        words.add("queerhole");
        words.add("rimjob");
        words.add("shitty");
        words.add("slut");
        words.add("slutbag");
        words.add("shitter");
        words.add("shittiest");
        words.add("skeet");
        words.add("shithouse");
        words.add("shitass");
        words.add("unclefucker");
        words.add("vagina");
        words.add("son of a bitch");
        words.add("Brat");
        words.add("Fuck up");
        words.add("Fucker");
        words.add("Tits");
        words.add("Pussy");
        words.add("Bitches");
        words.add("Bitchy");
        words.add("brotherfucker");
        words.add("Bullshit");
        words.add("Homosexual");
        words.add("Lesbians");
        words.add("Buttfucker");
        words.add("Boner");
        words.add("ass-hat");
        words.add("asssucker");
        words.add("sucker");
        words.add("cockass");

        for (int i = 0; i < words.size(); i++) {
            // Pattern.quote stops any regex characters in an entry, such as the hyphen in
            // "ass-hat", from being read as syntax. A new pattern is compiled for each entry on
            // every call.
            if (Pattern.compile("(?<!\\w)" + Pattern.quote(words.get(i)) + "(?!\\w)", Pattern.CASE_INSENSITIVE).matcher(msg).find()) {
                MessageDialog.openInformation(null, "Not Allowed",
                        "Your Feedback could not be submitted because it contains some slang words");
                return false;
            }
        }

        return true;
    }

    @Override
    protected void cancelPressed() {
        CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
        super.cancelPressed();
    }

    @Override
    public boolean close() {
        CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(this);
        return super.close();
    }

    @Override
    protected void okPressed() {
        // Clears the previous status so that a failed check does not leave an old "Request has
        // been Sent!" message showing.
        statusLabel.setText("");

        if (fieldValidation()) {
            userComments = txtComments.getText();
            if (feedbackValidation(userComments)) {
                Date date = Utility.getDate(Utility.getCurrentDate());
                // Both ids must be set before anything is sent. If the server is not connected,
                // nothing is sent and the typed text is kept.
                if (Resources.traderId != null && Resources.userId != null)
                {
                    if (Resources.isServerConnected("", false, true)) {
                        feedBackReq.setTraderId(Resources.traderId);
                        feedBackReq.setUserId(Resources.userId);
                        feedBackReq.setDate(date);
                        feedBackReq.setUserComments(userComments);
                        // On a successful write the inputs are cleared but the dialog stays open,
                        // because super.okPressed is never called. The result arrives later
                        // through itemAdded.
                        if (Resources.getServerLink("", false, true).writeData(feedBackReq)) {
                            txtComments.setText("");
                            txtFileName.setText("");
                            statusLabel.setText("Request has been Sent!");
                        }
                    }
                } else {
                    MessageDialog.openInformation(null, "Invalid User", "Perhaps, user id or Trader id is not present.");

                }
            }
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("User Feedback");
    }

    protected Point getInitialSize() {
        // Fixed starting size in pixels, width 400 and height 260.
        return new Point(400, 260);
    }

    public void itemAdded(Object o) {
        // Runs the handling on the SWT display thread through asyncExec, because SWT widgets and
        // dialogs must be used on that thread. Items that are not a FeedbackResponse are ignored.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (o instanceof FeedbackResponse) {
                    FeedbackResponse response = (FeedbackResponse) o;
                    if (response.isSubmit()) {
                        MessageDialog.openInformation(null, "Confirmation", response.getMessage());
                        // Clearing the attachment and file type here keeps the next submission
                        // from sending the same file again, since okPressed does not clear them.
                        feedBackReq.setAttachment(null);
                        feedBackReq.setFileType("");
                        txtFileName.setText("");
                        statusLabel.setText("Successfull Submitted!");
                    } else {
                        statusLabel.setText("Try in some moment, Server not responding!");
                        MessageDialog.openInformation(null, "Confirmation", "Comments could not be submitted. " + response.getMessage());

                    }

                }
            }
        });
    }

    /**
     * Removals from the misc messages list need no action in this dialog.
     */
    public void itemRemoved(Object o) {

    }
}
